package com.galvano.platform.account.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.JoypleRuntimeException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One login method. getInstance gives the client of a login type; the client sends the account
 * info to the server, hands the tokens it gets to the TokenListener and reports the session state.
 * Twitter, Naver and China360 logins are not provided.
 */
public abstract class AuthClient {

    /** Result of linking a third-party account to the current one. */
    public interface ThirdConnectServiceCallback {
        void success(JSONObject result);

        void failed(int errorCode, String errorType);
    }

    Context context;
    Joyple joyple = Joyple.getInstance();
    JoypleSession.JoypleStatusCallback joypleStatusCallback;
    ThirdConnectServiceCallback callback;
    /**
     * Every client starts with LOGIN_OLD. Only the two-argument getInstance changes it.
     */
    private LoginUIType loginViewType = LoginUIType.LOGIN_OLD;

    public static AuthClient getInstance(int loginType) {
        // Any login type without a case here throws JoypleRuntimeException instead of returning
        // null.
        switch (AuthType.valueOf(loginType)) {
            case GUEST:
                return AuthClientGuest.getInstance();
            case NEST:
                return AuthClientNest.getInstance();
            case JOYPLE:
                return AuthClientJoyple.getInstance();
            case FACEBOOK:
                return AuthClientFacebook.getInstance();
            case GOOGLE:
                return AuthClientGoogle.getInstance();
            case GOOGLE_PLAY:
                // GOOGLE_PLAY gets a separate instance from AuthClientJoyple, not the Google
                // client.
                return AuthClientJoyple.getGooglePlayInstance();
            case REFRESH_TOKEN:
                return AuthClientRefreshToken.getInstance();
            case JOIN:
                return AuthClientJoin.getInstance();
            case RETRY_API:
                return AuthClientRetryAPI.getInstance();
            default:
                throw new JoypleRuntimeException(AuthType.valueOf(loginType) + " login is not provided.");
        }
    }

    public static AuthClient getInstance(int loginType, LoginUIType loginViewType) {
        AuthClient authClient = getInstance(loginType);
        // Where getInstance returns a shared instance, as the Facebook and Google clients do, this
        // UI type also stays set for later callers.
        authClient.loginViewType = loginViewType;
        return authClient;
    }

    /**
     * Forgets the third-party token of a login type, after a failed link.
     */
    public static void do3rdPartyExpires(int loginType) {
        // Only Facebook keeps a token here. Other login types are ignored.
        if (loginType == AuthType.FACEBOOK.getLoginType()) {
            AuthClientFacebook.facebookToken = null;
        }
    }

    abstract void authorize(Context context, Map<String, Object> accountInfo, TokenManager.TokenListener tokenListener);

    abstract AuthType getAuthType();

    LoginUIType getLoginViewType() {
        return loginViewType;
    }

    void setStatusCallback(JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        this.joypleStatusCallback = joypleStatusCallback;
    }

    public void setConnectServiceCallback(ThirdConnectServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * The tokens go to the listener (which opens the session), then the state is reported.
     */
    void doTokenRestore(JoypleToken joypleToken, TokenManager.TokenListener tokenListener) {
        // notifySessionStatus reads the session and its state, so the listener has to have stored
        // the tokens first.
        tokenListener.onToken(joypleToken.getAccessToken(), joypleToken.getRefreshToken());
        notifySessionStatus();
    }

    void notifySessionStatus() {
        // The auth type is recorded before the callback, so the callback already sees this login's
        // type.
        joyple.setAuthType(getAuthType());
        // joypleStatusCallback must be set through onCreate, setStatusCallback or thirdPartyLogin
        // before this runs, or this throws NullPointerException.
        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.getState(), null);
    }

    void handleException(Response response) {
        // The session is left as it is here. AuthClientGoogle expires it after this call.
        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED,
                response.getException());
    }

    void doExpiresSession() {
        JoypleSession.expires();
    }

    /**
     * Only the third-party clients have a login of their own; the others report a failure.
     */
    public void thirdPartyLogin(Activity activity, int serviceType, JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED,
                JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.BAD_REQUEST));
    }

    public boolean isLogin() {
        return false;
    }

    public String getToken() {
        return null;
    }

    public void onCreate(Activity activity, Bundle savedInstanceState, JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        this.joypleStatusCallback = joypleStatusCallback;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Logout ends the session on this device only; a progress dialog that logout showed is gone
     * before CLOSED is reported.
     */
    public void disconnect(JoypleSession.JoypleStatusCallback statusCallback) {
        // The session is expired before CLOSED is reported, so the callback sees the state after
        // logout.
        doExpiresSession();
        joyple.hideProgress();
        statusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.CLOSED, null);
    }

    /**
     * Removes the account on the server, then ends the session: WITHDRAW, then CLOSED.
     */
    public void withdraw(final JoypleSession.JoypleStatusCallback statusCallback) {
        JoypleAppRequest appRequest = new JoypleAppRequest(GalvanoAccounts.WITHDRAW_URI);
        appRequest.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject result, Response response) throws JSONException {
                // WITHDRAW is reported while the session is still active. CLOSED follows once the
                // session has expired.
                statusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.WITHDRAW, null);
                doExpiresSession();
                statusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.CLOSED, null);
            }

            @Override
            public void onError(Response response) {
                // On failure the session is kept, and its current state is reported with the
                // exception.
                statusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.getState(),
                        response.getException());
            }
        });
    }
}
