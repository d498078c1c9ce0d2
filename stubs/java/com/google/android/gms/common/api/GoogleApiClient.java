// Stand-in for Play services' GoogleApiClient (com.google.android.gms.common.api): a client that
// connects at once and never fails, so its OnConnectionFailedListener is never called.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    private boolean connected;

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity lifecycleActivity) {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Both arguments are ignored; Play services connects an auto-managed client as the
         * activity starts, but this one waits for connect().
         */
        public Builder enableAutoManage(FragmentActivity fragmentActivity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
