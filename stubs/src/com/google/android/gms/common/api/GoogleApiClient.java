// Stand-in for Google Play services' GoogleApiClient: the real client connects to the Google Play
// services app, which no device here has. This one always connects: connect() reports onConnected
// to the connection callbacks on the main thread (with an empty Bundle as the hint); it never fails.
// A client built with enableAutoManage connects as soon as it is built. The stand-in
// FusedLocationApi reaches Android's LocationManager through getContext() (the stand-in's own).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<Api<?>> apis;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        this.apis = new ArrayList<Api<?>>(builder.apis);
    }

    /** The stand-in's own: the context the client was built with. */
    public Context getContext() {
        return context;
    }

    public synchronized void connect() {
        if (connected || connecting) return;
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ConnectionCallbacks> toCall;
                synchronized (GoogleApiClient.this) {
                    if (!connecting) return; // disconnected before it got here
                    connecting = false;
                    connected = true;
                    toCall = new ArrayList<ConnectionCallbacks>(connectionCallbacks);
                }
                for (ConnectionCallbacks callback : toCall) {
                    callback.onConnected(new Bundle());
                }
            }
        });
    }

    public synchronized void disconnect() {
        connecting = false;
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "GoogleApiClient{apis=" + apis + ", connected=" + connected + "}";
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<Api<?>> apis = new ArrayList<Api<?>>();
        private boolean autoManage;

        public Builder(Context context) {
            if (context == null) throw new NullPointerException("Null context is not permitted.");
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** Accepted; the stand-in client never fails to connect, so it is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            apis.add(api);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManage) client.connect();
            return client;
        }
    }
}
