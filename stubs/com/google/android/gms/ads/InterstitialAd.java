// Stand-in for AdMob's interstitial, with no network: an ad loads at once, shows once and closes
// at once, and the close is posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
  private AdListener listener;
  private boolean loaded;

  public InterstitialAd(Context context) {
  }

  public void setAdUnitId(String adUnitId) {
  }

  public void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  /**
   * Calls onAdLoaded before returning; AdMob loads asynchronously.
   */
  public void loadAd(AdRequest request) {
    loaded = true;
    listener.onAdLoaded();
  }

  public boolean isLoaded() {
    return loaded;
  }

  public void show() {
    if (!loaded) return;
    loaded = false;
    new Handler(Looper.getMainLooper()).post(listener::onAdClosed);
  }
}
