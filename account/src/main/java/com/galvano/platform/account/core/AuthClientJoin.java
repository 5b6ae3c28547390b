/*
 * Singleton client for account creation. authorize posts the account info to the join endpoint; a
 * success passes the returned token to doTokenRestore with the caller's listener, and an error
 * goes to handleException. notifySessionStatus sets the auth type and reports the active session
 * in state JOIN, with no exception, instead of reading the current session state.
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

final class AuthClientJoin extends AuthClientJoyple  {

    public static AuthClientJoin getInstance() {
        return AuthClientHolder.instance;
    }


    @Override
    final void authorize(Context context, Map<String, Object> accountInfo, TokenManager.TokenListener tokenListener) {


        // Both null checks throw before the context is stored, so no request is sent for bad
        // input.
        if(accountInfo == null){
            throw new JoypleRuntimeException("Unable authorize: user account info is NULL.");
        }

        if(tokenListener == null){
            throw new JoypleRuntimeException("Unable authorize: tokenListener is NULL.");
        }

        this.context = context;

        ObjectCallback<JoypleToken> authorizationCallback = new ObjectCallback<JoypleToken>() {

            public void onComplete(JoypleToken joypleToken, Response response) {
                doTokenRestore(joypleToken, tokenListener);
            }

            public void onError(Response response) {
                handleException(response);
            }

        };

        Request request = JoypleAPI.getAuthorizationRequest(GalvanoAccounts.JOIN_URI, accountInfo, authorizationCallback);
        JoypleAPI.requestAPI(request);

    }

    @Override
    final void notifySessionStatus() {
        joyple.setAuthType(getAuthType());
        // The state is always JOIN here, whatever JoypleSession.getState() would return.
        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.JOIN, null);
    }

    private static final class AuthClientHolder {
        public static final AuthClientJoin instance = new AuthClientJoin();
    }
}
