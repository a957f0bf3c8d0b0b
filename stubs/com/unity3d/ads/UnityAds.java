// Stand-in for Unity Ads, with no network: ready once initialized; a shown ad starts and its
// completion is posted to the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
  public enum FinishState { ERROR, SKIPPED, COMPLETED }

  public enum UnityAdsError { SHOW_ERROR }

  private static IUnityAdsListener listener;

  public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
    listener = adsListener;
  }

  public static boolean isReady(String placementId) {
    return listener != null;
  }

  public static void show(Activity activity, String placementId) {
    listener.onUnityAdsStart(placementId);
    // Always COMPLETED, unlike Unity Ads, which can report SKIPPED.
    new Handler(Looper.getMainLooper()).post(() -> listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
  }
}
