// Stand-in for Google Play services' availability check: services count as available
// (SUCCESS) unless a test sets another status.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
  private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
  private static int status = ConnectionResult.SUCCESS;

  public static GoogleApiAvailability getInstance() {
    return INSTANCE;
  }

  public static void setStatusForTest(int newStatus) {
    status = newStatus;
  }

  /**
   * Ignores the device; the real check inspects it.
   */
  public int isGooglePlayServicesAvailable(Context context) {
    return status;
  }
}
