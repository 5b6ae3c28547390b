/*
 * Signs a user in with Google through JoypleGPGHelper, then uses the resulting ID token either to
 * log in to the platform or to link a Google account. thirdPartyLogin registers mSignListener with
 * the chosen scope. googleLogin then stores the activity and service type, and either connects or
 * asks the helper to check Play Services. The helper reports back through onActivityResult and
 * mSignListener, which reads the ID token. It then branches on the static mServiceType to Joyple's
 * authorize, to thirdPartyAccountLink, or to an ACCESS_FAILED callback. authorize separately posts
 * account info to the authentication endpoint and hands the returned token to doTokenRestore.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.GameInfoManager;
import com.galvano.platform.Galvano;
import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.JoypleAPI;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthClientGoogle extends AuthClient {

    private final String TAG = "[AuthClientGoogle]";
    private Activity mActivity;
    /**
     * Static, so it is shared across the class rather than per instance. googleLogin sets it and
     * mSignListener reads it later. Values other than AUTH_LOGIN_TYPE or AUTH_CONNECT_TYPE end in
     * ACCESS_FAILED.
     */
    static int mServiceType;

    public static AuthClientGoogle getInstance() {
        return AuthClientHolder.instance;
    }

    @Override
    public void authorize(Context context, Map<String, Object> accountInfo, final TokenManager.TokenListener tokenListener) {
        // Both null checks throw before the context is stored or any request is built.
        if (accountInfo == null) {
            throw new JoypleRuntimeException("Unable authorize: user account info is NULL.");
        }

        if (tokenListener == null) {
            throw new JoypleRuntimeException("Unable authorize: tokenListener is NULL.");
        }

        this.context = context;

        ObjectCallback<JoypleToken> authorizationCallback = new ObjectCallback<JoypleToken>() {

            public void onComplete(JoypleToken joypleToken, Response response) {

                // A successful response passes the token on to doTokenRestore together with the
                // caller's listener.
                doTokenRestore(joypleToken, tokenListener);
            }

            public void onError(Response response) {

                // Errors go through this class's handleException override, so a failed
                // authorization also expires the session.
                handleException(response);
            }

        };

        Request request = JoypleAPI.getAuthorizationRequest(GalvanoAccounts.AUTHENTICATION_URI, accountInfo, authorizationCallback);
        Logger.i("[AuthClientGoogle] authorizationCallback GOOGLE !!!!!!!!!!!!!!!!!!!!!!!!!!");
        JoypleAPI.requestAPI(request);
    }

    @Override
    AuthType getAuthType() {
        return AuthType.GOOGLE;
    }

    @Override
    final void notifySessionStatus() {
        Logger.d("[AuthClientGoogle]notify Session status");
        joyple.setAuthType(getAuthType());
        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.getState(), null);
    }

    @Override
    final synchronized void handleException(Response response) {

        // The base handling runs first, and only then is the session expired.
        super.handleException(response);
        doExpiresSession();

        Logger.i("[AuthClientGoogle], Google session expires() called");
    }

    @Override
    final void doExpiresSession() {
        super.doExpiresSession();

        Logger.i("[AuthClientGoogle], Google doExpiresSession() called. expires() called.");
    }

    /**
     * Holder idiom: the instance is created once, on the first getInstance call, when the JVM
     * initializes this nested class.
     */
    private static final class AuthClientHolder {
        public static final AuthClientGoogle instance = new AuthClientGoogle();
    }

    @Override
    public void thirdPartyLogin(Activity activity, final int serviceType, JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        this.joypleStatusCallback = joypleStatusCallback;
        Logger.d("thidPartyLogin!!!");

        int scope = 0;
        // The games scope is added only for markets other than ONESTORE; on ONESTORE the scope
        // stays 0.
        if (Galvano.getMarket() != GameInfoManager.Market.ONESTORE) {
            Logger.d("[AuthClientGoogle] GAMES!!!!!");
            scope |= JoypleGPGHelper.CLIENT_GAMES;
        }
        // The listener is registered before googleLogin runs connect, so the sign-in result can
        // reach mSignListener.
        JoypleGPGHelper.getInstance().setScopeSignListener(activity, scope, mSignListener);

        Logger.d("LocalClassName : " + activity.getLocalClassName());
        googleLogin(activity, serviceType);
    }

    public void googleLogin(Activity activity, int serviceType){
        Logger.d("[AuthClientGoogle] activity:"+activity);
        // Both values are kept for later: the asynchronous sign-in callback and onActivityResult
        // read them after this method returns.
        mActivity = activity;
        mServiceType = serviceType;

        // When Play Services is available the helper connects directly; otherwise it checks
        // availability and is given the status callback to report through.
        if (JoypleGPGHelper.getInstance().isGooglePlayServicesAvailableState(mActivity))
        {
            Logger.d("[AuthClientGoogle] isGooglePlayServicesAvailable SUCCESS!!!!!!!!!!!!!!!!!!!!!!");
            JoypleGPGHelper.getInstance().connect();
        }
        else
        {
            Logger.d("[AuthClientGoogle] isGooglePlayServicesAvailable false!!!!!!!!!!!!!!!!!!!!!!");
            JoypleGPGHelper.getInstance().checkGooglePlayServicesAvailable(mActivity, joypleStatusCallback);
        }
    }

    public boolean isLogin() {
        return isGoogleLogin();
    }
    public boolean isGoogleLogin(){
        return JoypleGPGHelper.getInstance().isSignIn();
    }

    @Override
    public String getToken() {
        return JoypleGPGHelper.getInstance().getIdToken();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState, JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        this.joypleStatusCallback = joypleStatusCallback;
    }

    public void onStart(){

    }

    public void onStop(){

    }

    // 3001 with result 0: re-check Play Services; 9001 and above: handed to JoypleGPGHelper
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.d("[AuthClientGoogle] onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        // The check uses mActivity from the last googleLogin call, not the activity passed in
        // here.
        if (requestCode == JoypleGPGHelper.REQUEST_CODE_RECOVER_PLAY_SERVICES && resultCode == Activity.RESULT_CANCELED) {
            JoypleGPGHelper.getInstance().checkPlayServicesInstalled(mActivity, joypleStatusCallback);
        }else if (requestCode >= JoypleGPGHelper.REQUEST_CODE_GPGHELPER_GAMES_SIGNIN) {
            JoypleGPGHelper.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    private JoypleGPGHelper.JoypleGPGSignListener mSignListener = new JoypleGPGHelper.JoypleGPGSignListener() {
        @Override
        public void onSignInResult(boolean success, JoypleException exception) {
            Logger.d("[AuthClientGoogle] JoypleGPGHelper.JoypleGPGSignListener onSignInResult boolean result:::::" + success);

            // Success alone is not enough: an empty ID token also ends in ACCESS_FAILED.
            if(success) {
                String token = getToken();

                Logger.d("[AuthClientGoogle] GoogleApiClient Google SignIn Get ID TOKEN");
                if (!ObjectUtils.isEmpty(token)) {
                    if (mServiceType == Joyple.AUTH_LOGIN_TYPE) {
                        // The login screen is finished only when the stored activity's local class
                        // name matches exactly. Otherwise the current activity stays open.
                        if (mActivity.getLocalClassName().equals("com.galvano.platform.account.ui.JoypleLoginActivity")) {
                            mActivity.finish();
                        }
                        // getToken is called again here rather than reusing the token variable, so
                        // the helper is queried twice.
                        Joyple.getInstance().authorize(
                                AuthType.GOOGLE,
                                getToken(),
                                null,
                                joypleStatusCallback);
                    } else if (mServiceType == Joyple.AUTH_CONNECT_TYPE) {
                        // The link request uses GOOGLE's login type, 5. sns_key and uid are null,
                        // so thirdPartyAccountLink leaves those two parameters out.
                        AuthClientGoogle.getInstance().thirdPartyAccountLink(
                                AuthType.GOOGLE.getLoginType(),
                                getToken(),
                                null,
                                null
                        );
                    } else {
                        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, exception);
                    }
                } else {
                    joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, exception);
                }
            } else{
                // On a failed sign-in the progress indicator is hidden before ACCESS_FAILED is
                // reported.
                Joyple.getInstance().hideProgress();
                joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED, exception);
            }
        }

        @Override
        public void onSignOutResult(boolean success, JoypleException exception) {
            // A failed sign-out is ignored; only a success is logged.
            if(success)
                Logger.d("[AuthClientGoogle] GoogleApiClient Google Sign Out!!!!");
        }
    };

    /**
     * google 계정 연동할 때 사용하는 것
     */
    private void thirdPartyAccountLink(int login_type, String sns_access_token, String sns_key, String uid) {
        // login_type is always sent. Each of the other three parameters is added only when it is
        // not empty.
        JoypleAppRequest request = new JoypleAppRequest(GalvanoAccounts.THIRD_PARTY_ACCOUNT_LINK_URI);
        request.addParameter("login_type", login_type);

        if (!ObjectUtils.isEmpty(sns_access_token))
            request.addParameter("sns_access_token", sns_access_token);
        if (!ObjectUtils.isEmpty(sns_key))
            request.addParameter("sns_key", sns_key);
        if (!ObjectUtils.isEmpty(uid))
            request.addParameter("uid", uid);

        request.post(new JoypleAppResponse() {
            public void onComplete(JSONObject jsonObject, Response response) throws JSONException {
                Logger.i("[AuthClientGoogle], google thirdPartyAccountLink onComplete called");
                // The inherited callback is null-checked in both branches; with no callback set,
                // the outcome is only logged.
                if (AuthClientGoogle.this.callback != null)
                    AuthClientGoogle.this.callback.success(jsonObject);
            }
            public void onError(Response response) {
                if (AuthClientGoogle.this.callback != null)
                    AuthClientGoogle.this.callback.failed(response.getAPIError().getErrorCode(),  response.getAPIError().getErrorType());
                Logger.i("[AuthClientGoogle] google thirdPartyAccountLink, errorCode:"+response.getAPIError().getErrorCode());
            }
        });
    }

}
