// Stand-in for Google Play services (com.google.android.gms), which no package registry serves
// for this build and which is not on this host; written from the callers in service/safetynet.
// Play services are absent here, so connect() never connects: like a device without them, it
// reports SERVICE_MISSING to the OnConnectionFailedListener, on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final OnConnectionFailedListener failedListener;

    private GoogleApiClient(final Builder builder) {
        this.failedListener = builder.failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        });
    }

    /** Nothing is ever connected here, so there is nothing to close. */
    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        final ConnectionCallbacks callbacks;
        final OnConnectionFailedListener failedListener;
        final List<Api> apis = new ArrayList<Api>();

        public Builder(final Context context, final ConnectionCallbacks callbacks,
                       final OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public Builder addApi(final Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
