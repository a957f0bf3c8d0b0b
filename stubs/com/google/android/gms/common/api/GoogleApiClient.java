// Stand-in for Google Play services' API client: connect() connects at once, with no network,
// and tells the connection callbacks.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  private ConnectionCallbacks callbacks;
  private boolean connected;

  /**
   * connect() here connects at once, never fails and ignores the failure listener; Play services'
   * client connects asynchronously and reports failures.
   */
  public void connect() {
    connected = true;
    callbacks.onConnected(null);
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }

  public static class Builder {
    private final GoogleApiClient client = new GoogleApiClient();

    public Builder(Context context) {
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      client.callbacks = callbacks;
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      return this;
    }

    public Builder addApi(Object api) {
      return this;
    }

    public Builder addScope(Object scope) {
      return this;
    }

    public GoogleApiClient build() {
      return client;
    }
  }
}
