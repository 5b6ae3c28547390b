/*
 * Logs in by posting the account info to AUTHENTICATION_URI with the session's tokens in the
 * header. A reply with tokens goes to doTokenRestore, which hands them to the listener and reports
 * the session state; a failure goes to handleException as ACCESS_FAILED. The two shared instances
 * differ only in the type getAuthType reports, JOYPLE or GOOGLE_PLAY.
 */
package com.galvano.platform.account.core;

import android.content.Context;

import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.JoypleAPI;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;

import java.util.Map;

/**
 * Login with the account info itself (id and password, or the login type the server knows the
 * user by): it posts to AUTHENTICATION_URI. Guest, Nest, Facebook and Google Play logins use it.
 */
class AuthClientJoyple extends AuthClient {

    /**
     * Decides only what getAuthType reports, which notifySessionStatus stores as the session's
     * login type.
     */
    private final AuthType authType;

    AuthClientJoyple() {
        this(AuthType.JOYPLE);
    }

    AuthClientJoyple(AuthType authType) {
        this.authType = authType;
    }

    public static AuthClientJoyple getInstance() {
        return AuthClientHolder.instance;
    }

    static AuthClientJoyple getGooglePlayInstance() {
        return AuthClientHolder.googlePlay;
    }

    @Override
    void authorize(Context context, Map<String, Object> accountInfo, final TokenManager.TokenListener tokenListener) {
        // Both checks throw before any request is sent, so a null argument never reaches the
        // server.
        if (accountInfo == null) {
            throw new JoypleRuntimeException("Unable authorize: user account info is NULL.");
        }

        if (tokenListener == null) {
            throw new JoypleRuntimeException("Unable authorize: tokenListener is NULL.");
        }

        // The instance is shared, so each call replaces the context of the call before.
        this.context = context;

        ObjectCallback<JoypleToken> authorizationCallback = new ObjectCallback<JoypleToken>() {

            public void onComplete(JoypleToken joypleToken, Response response) {
                doTokenRestore(joypleToken, tokenListener);
            }

            public void onError(Response response) {
                handleException(response);
            }

        };

        Request request = JoypleAPI.getAuthorizationRequest(GalvanoAccounts.AUTHENTICATION_URI, accountInfo, authorizationCallback);
        JoypleAPI.requestAPI(request);
    }

    @Override
    AuthType getAuthType() {
        return authType;
    }

    private static final class AuthClientHolder {
        /**
         * Built on the first getInstance or getGooglePlayInstance call, when the JVM initializes
         * this holder class.
         */
        public static final AuthClientJoyple instance = new AuthClientJoyple();
        public static final AuthClientJoyple googlePlay = new AuthClientJoyple(AuthType.GOOGLE_PLAY);
    }
}
