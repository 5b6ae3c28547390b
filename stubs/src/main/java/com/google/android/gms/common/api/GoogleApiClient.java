/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api).
 * Not the real library: connect() answers on the main looper. A client that asks for scopes
 * (addScope) connects only when the Google account signed in on this device
 * (GoogleSignInApi.signedIn) has granted them all, otherwise it fails with SIGN_IN_REQUIRED and a
 * sign-in screen as resolution; a client without scopes always connects. Listeners are kept once
 * each, as the real client does.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Set<ConnectionCallbacks> callbacks;
    private final Set<OnConnectionFailedListener> failedListeners;
    private final Map<Api<?>, Object> apis;
    private final Set<Scope> scopes;
    private boolean connected;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        callbacks = new LinkedHashSet<>(builder.callbacks);
        failedListeners = new LinkedHashSet<>(builder.failedListeners);
        apis = new HashMap<>(builder.apis);
        scopes = new LinkedHashSet<>(builder.scopes);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected meanwhile
                }
                connecting = false;
                GoogleSignInAccount account = GoogleSignInApi.signedIn;
                if (scopes.isEmpty() || (account != null && account.getGrantedScopes().containsAll(scopes))) {
                    connected = true;
                    for (ConnectionCallbacks c : callbacks) {
                        c.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"));
                    for (OnConnectionFailedListener l : failedListeners) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
        connecting = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        checkConnected();
        GoogleSignInApi.signedIn = null;
        disconnect();
        connect();
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Stand-in wiring: the options this client was built with for an API. */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    /** Stand-in wiring: the real client's API calls fail the same way before it is connected. */
    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Builder {
        private final Set<ConnectionCallbacks> callbacks = new LinkedHashSet<>();
        private final Set<OnConnectionFailedListener> failedListeners = new LinkedHashSet<>();
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private final Set<Scope> scopes = new LinkedHashSet<>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        /**
         * Play services throws when no API was added; this stub builds the client anyway.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
