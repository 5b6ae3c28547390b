/*
 * Keeps the logged-in user's last-read profile in two static fields and sends that user's email
 * and password requests. requestProfileUserInfoServices reads the profile with a GET that carries
 * the session's access token, and it fills localUser and services before telling the receiver.
 * Every other request goes through post, which turns alternating name/value arguments into a
 * JoypleAppRequest. Both paths send failures through failed, which turns the response's exception
 * into the error code, error type and HTTP response code of onFailedEvent.
 */
package com.galvano.platform.account.api;

import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.account.JoypleAPI;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.JoypleApp;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.RequestAsyncTask;
import com.galvano.platform.account.net.Response;

import org.json.JSONObject;

import java.util.List;

/**
 * The logged-in user's profile (the local user and its login services, as last read from the
 * server) and the email account operations of the logged-in user.
 */
public class Profile {
    private static final String ENROLL_URI = GalvanoConfig.getContentsServer() + "/users/email/register";
    private static final String SEND_AUTH_EMAIL_URI = GalvanoConfig.getContentsServer() + "/users/email/cert";
    private static final String DUPLICATE_URI = GalvanoConfig.getContentsServer() + "/users/email/duplicate";
    private static final String PASSWORD_CHANGE_URI = GalvanoConfig.getContentsServer() + "/users/password/change";
    private static final String PASSWORD_FIND_URI = GalvanoConfig.getContentsServer() + "/users/password/find";
    private static final String PASSWORD_CHECK_URI = GalvanoConfig.getContentsServer() + "/users/password/check";

    /**
     * Both fields stay null until a profile read succeeds, and each later success replaces them.
     * They are static, so every caller sees the same values.
     */
    private static JoypleUser localUser;
    private static List<JoypleService> services;

    public static JoypleUser getLocalUser() {
        return localUser;
    }

    public static List<JoypleService> getServices() {
        return services;
    }

    /**
     * Reads the user and its services; on success getLocalUser and getServices give them.
     */
    public static void requestProfileUserInfoServices(final JoypleEventReceiver receiver) {
        // getAbstractRequest puts only the access token in the header and passes no refresh token.
        Request request = JoypleAPI.getAbstractRequest(Request.Method.GET, JoypleSession.getActiveSession(),
                JoypleAPI.PROFILE_URI, new ObjectCallback<JoypleProfile>() {
                    @Override
                    public void onComplete(JoypleProfile profile, Response response) {
                        // Stored before the receiver is told, so getLocalUser and getServices
                        // already return the new values inside onSuccessEvent.
                        localUser = profile.getUser();
                        services = profile.getServices();
                        // The receiver gets the raw reply as a JSONObject, not the parsed
                        // JoypleProfile.
                        receiver.onSuccessEvent(JoypleEvent.PROFILE, response.getJoypleObject().cast(JSONObject.class));
                    }

                    @Override
                    public void onError(Response response) {
                        failed(receiver, JoypleEvent.PROFILE_FAILED, response);
                    }
                }, JoypleProfile.class);
        // Asks for both the user info and the services, the two parts read into the fields above.
        request.appendParam("scope", "user_info,services");
        new RequestAsyncTask(request).execute();
    }

    /** Adds an email login to the user's account. */
    public static void requestEnrollAccount(String email, String pw, JoypleEventReceiver receiver) {
        post(ENROLL_URI, receiver, JoypleEvent.ENROLL_ACCOUNT, JoypleEvent.ENROLL_ACCOUNT_FAILED, "email", email, "pw", pw);
    }

    public static void requestSendAuthEmail(JoypleEventReceiver receiver) {
        // No parameters are passed, so the loop in post adds none.
        post(SEND_AUTH_EMAIL_URI, receiver, JoypleEvent.SEND_AUTH_EMAIL, JoypleEvent.SEND_AUTH_EMAIL_FAILED);
    }

    public static void requestEditAccount(String email, JoypleEventReceiver receiver) {
        // The address comes from JoypleApp, not from the URIs of this class.
        post(JoypleApp.EMAIL_CHANGE_URI, receiver, JoypleEvent.EDIT_ACCOUNT, JoypleEvent.EDIT_ACCOUNT_FAILED, "email", email);
    }

    public static void requestEditPassword(String pw, JoypleEventReceiver receiver) {
        post(PASSWORD_CHANGE_URI, receiver, JoypleEvent.EDIT_PASSWORD, JoypleEvent.EDIT_PASSWORD_FAILED, "pw", pw);
    }

    /** Succeeds when no account uses the email; an email in use fails with the server's code. */
    public static void requestDuplCheckAccount(String email, JoypleEventReceiver receiver) {
        post(DUPLICATE_URI, receiver, JoypleEvent.UNIQUE_ACCOUNT, JoypleEvent.UNIQUE_ACCOUNT_FAILED, "email", email);
    }

    public static void requestFindPassword(String email, JoypleEventReceiver receiver) {
        post(PASSWORD_FIND_URI, receiver, JoypleEvent.FIND_PASSWORD, JoypleEvent.FIND_PASSWORD_FAILED, "email", email);
    }

    public static void requestCheckPassword(String pw, JoypleEventReceiver receiver) {
        post(PASSWORD_CHECK_URI, receiver, JoypleEvent.CHECK_PASSWORD, JoypleEvent.CHECK_PASSWORD_FAILED, "pw", pw);
    }

    /** Posts name/value pairs and reports the success or the failed event to the receiver. */
    static void post(String uri, final JoypleEventReceiver receiver, final JoypleEvent success,
                     final JoypleEvent failure, Object... params) {
        JoypleAppRequest appRequest = new JoypleAppRequest(uri);
        // params must alternate a String name and its value. For example, ("email", e, "pw", p)
        // adds email at i = 0 and pw at i = 2. An odd count throws ArrayIndexOutOfBoundsException
        // on the last name, and a name that is not a String throws ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            appRequest.addParameter((String) params[i], params[i + 1]);
        }
        appRequest.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject result, Response response) {
                // The server's reply is passed on unchanged, with the success event the caller
                // chose.
                receiver.onSuccessEvent(success, result);
            }

            @Override
            public void onError(Response response) {
                failed(receiver, failure, response);
            }
        });
    }

    private static void failed(JoypleEventReceiver receiver, JoypleEvent event, Response response) {
        // Expects the failed response to carry an exception with an API error. The receiver then
        // gets that error's code and type along with the HTTP response code.
        JoypleAPIError error = response.getException().getAPIError();
        receiver.onFailedEvent(event, error.getErrorCode(), error.getErrorType(), response.getResponseCode());
    }
}
