// Stand-in for the Play Games sample helper: starts a failed connection's resolution, or shows
// the given message when there is none.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {
  public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
      ConnectionResult result, int requestCode, String fallbackErrorMessage) {
    if (result.hasResolution()) {
      try {
        result.startResolutionForResult(activity, requestCode);
        return true;
      } catch (IntentSender.SendIntentException e) {
        // Unlike the Play Games sample, this stub skips client.connect() here.
        return false;
      }
    }
    new AlertDialog.Builder(activity).setMessage(fallbackErrorMessage)
        .setNeutralButton(android.R.string.ok, null).create().show();
    return false;
  }
}
