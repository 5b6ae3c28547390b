/*
 * Singleton client that reissues tokens. authorize ignores the account info and token listener and
 * sends a request with no account info to the reissue endpoint. On success it rebuilds the session
 * from the returned access and refresh tokens and reports TOKEN_REISSUED through
 * joypleStatusCallback; on error it calls handleException.
 */
package com.galvano.platform.account.core;

import android.content.Context;

import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.JoypleAPI;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;

import java.util.Map;

final class AuthClientRetryAPI extends AuthClientRefreshToken {

    public static AuthClientRetryAPI getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    final void authorize(Context context, Map<String, Object> accountInfo, TokenManager.TokenListener tokenListener){

        // accountInfo and tokenListener are never read, so null is accepted for both.
        this.context = context;

        ObjectCallback<JoypleToken> authorizationCallback = new ObjectCallback<JoypleToken>() {

            public void onComplete(JoypleToken joypleToken, Response response) {

                JoypleSession.restoreSessionByTokenInfo(joypleToken.getAccessToken(), joypleToken.getRefreshToken());

                // joypleStatusCallback must already be set on this instance, because it is
                // dereferenced here without a check. The session is restored first, so the
                // callback sees the new session.
                AuthClientRetryAPI.this.joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.TOKEN_REISSUED, null);
            }

            public void onError(Response response) {
                handleException(response);
            }

        };

        Request request = JoypleAPI.getAuthorizationRequest(GalvanoAccounts.REISSUED_URI, null, authorizationCallback);
        JoypleAPI.requestAPI(request);

    }

    @Override
    final AuthType getAuthType() {
        return AuthType.RETRY_API;
    }

    private static final class AuthClientHolder {
        public static final AuthClientRetryAPI instance = new AuthClientRetryAPI();
    }
}
