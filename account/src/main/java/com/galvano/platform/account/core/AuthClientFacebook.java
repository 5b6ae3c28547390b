package com.galvano.platform.account.core;

import android.app.Activity;

import com.galvano.android.utils.ObjectUtils;
import com.galvano.platform.account.GalvanoAccounts;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.Logger;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login without the Facebook SDK: the game hands in the Facebook access token
 * (loginWithType(activity, FACEBOOK, token, cb)), which logs in or links the account.
 */
public class AuthClientFacebook extends AuthClientJoyple {

    /** The token the game handed in; read by the account screen for a duplicate account. */
    public static String facebookToken;

    public static AuthClientFacebook getInstance() {
        return AuthClientHolder.instance;
    }

    /**
     * Sets the shared static token, so it applies to every caller of the single instance.
     */
    public void SetFacebookTotken(String accessToken) {
        facebookToken = accessToken;
    }

    @Override
    AuthType getAuthType() {
        return AuthType.FACEBOOK;
    }

    @Override
    public boolean isLogin() {
        // Logged in means only that a non-empty token is held; the server is not asked.
        return !ObjectUtils.isEmpty(facebookToken);
    }

    @Override
    public String getToken() {
        return facebookToken;
    }

    /**
     * serviceType 1 logs in with the token, 2 links it to the current account. Without a token
     * the login fails through the status callback, the link through the link callback.
     */
    @Override
    public void thirdPartyLogin(Activity activity, int serviceType, JoypleSession.JoypleStatusCallback joypleStatusCallback) {
        this.joypleStatusCallback = joypleStatusCallback;
        if (ObjectUtils.isEmpty(facebookToken) && serviceType == Joyple.AUTH_LOGIN_TYPE) {
            joypleStatusCallback.callback(JoypleSession.getActiveSession(), JoypleSession.State.ACCESS_FAILED,
                    JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.BAD_REQUEST));
        } else if (ObjectUtils.isEmpty(facebookToken)) {
            JoypleAPIError error = JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST);
            // callback has to be set through setConnectServiceCallback before a link is tried
            // without a token.
            callback.failed(error.getErrorCode(), error.getErrorType());
        } else if (serviceType == Joyple.AUTH_LOGIN_TYPE) {
            // The login goes through Joyple.authorize with this token and the status callback
            // stored above.
            Joyple.getInstance().authorize(AuthType.FACEBOOK, facebookToken, null, joypleStatusCallback);
        } else {
            // Any serviceType other than the login type is treated as a link.
            thirdPartyAccountLink(AuthType.FACEBOOK.getLoginType(), facebookToken);
        }
    }

    private void thirdPartyAccountLink(int login_type, String sns_access_token) {
        JoypleAppRequest request = new JoypleAppRequest(GalvanoAccounts.THIRD_PARTY_ACCOUNT_LINK_URI);
        request.addParameter("login_type", login_type);
        request.addParameter("sns_access_token", sns_access_token);

        request.post(new JoypleAppResponse() {
            public void onComplete(JSONObject jsonObject, Response response) throws JSONException {
                Logger.i("[AuthClientFacebook], facebook thirdPartyAccountLink onComplete called");
                // Link results are dropped when no link callback is set. The session state is not
                // touched.
                if (callback != null)
                    callback.success(jsonObject);
            }

            public void onError(Response response) {
                // The token stays set after a failed link. do3rdPartyExpires is what clears it.
                if (callback != null)
                    callback.failed(response.getAPIError().getErrorCode(), response.getAPIError().getErrorType());
            }
        });
    }

    private static final class AuthClientHolder {
        public static final AuthClientFacebook instance = new AuthClientFacebook();
    }
}
