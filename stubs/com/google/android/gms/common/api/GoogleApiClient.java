// Stand-in for Google Play services' GoogleApiClient (sign-in is not rebuilt): connect signs in at
// once and tells the connection callbacks; the client keeps the APIs it was built with.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Set<Api> apis;
    private final ConnectionCallbacks callbacks;
    private boolean connected = false;

    private GoogleApiClient(Set<Api> apis, ConnectionCallbacks callbacks)
    {
        this.apis = apis;
        this.callbacks = callbacks;
    }

    public void connect()
    {
        // Connects and calls onConnected before returning; Google Play services connects
        // asynchronously and calls back later.
        connected = true;
        callbacks.onConnected(null);
    }

    public void disconnect()
    {
        connected = false;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isConnecting()
    {
        return false;
    }

    public boolean hasConnectedApi(Api api)
    {
        return connected && apis.contains(api);
    }

    public static class Builder {

        private final Set<Api> apis = new HashSet<>();
        private ConnectionCallbacks callbacks;

        public Builder(Context context)
        {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
        {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
        {
            // The listener is dropped, so this stub never reports a failed connection.
            return this;
        }

        public Builder addApi(Api api)
        {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope)
        {
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(apis, callbacks);
        }
    }
}
