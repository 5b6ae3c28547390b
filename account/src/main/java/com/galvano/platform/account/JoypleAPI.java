package com.galvano.platform.account;

import com.galvano.platform.GalvanoConfig;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.RequestAsyncTask;

import java.util.Map;

/**
 * Builds the requests whose replies are read as model objects: the token of an authorization and
 * the profile and friends of a session.
 */
public class JoypleAPI {
    /**
     * These URIs are also fixed at class load, from the contents server set at that moment.
     */
    public static final String PROFILE_URI = GalvanoConfig.getContentsServer() + "/users/profile";
    public static final String FRIENDS_URI = GalvanoConfig.getContentsServer() + "/friends/list";
    public static final String ADD_FRIENDS_URI = GalvanoConfig.getContentsServer() + "/friends/add";
    public static final String UPDATE_FRIENDS_STATUS_URI = GalvanoConfig.getContentsServer() + "/friends/status/change";
    public static final String SEARCH_FRIENDS_URI = GalvanoConfig.getContentsServer() + "/friends/search";

    /**
     * A POST of the account info; the header carries the active session's tokens, which a refresh
     * or a reissue needs.
     */
    public static Request getAuthorizationRequest(String uri, Map<String, Object> accountInfo,
                                                  ObjectCallback<JoypleToken> callback) {
        // The active session is read on every call, so the header carries whatever tokens it holds
        // at that moment.
        JoypleSession session = JoypleSession.getActiveSession();
        Request request = new Request(Request.Method.POST, uri, accountInfo, callback, JoypleToken.class);
        request.setAuthorization(session.getAccessToken(), session.getRefreshToken());
        return request;
    }

    /**
     * Sends the request in the background. The reply comes back through the callback given to the
     * request.
     */
    public static void requestAPI(Request request) {
        new RequestAsyncTask(request).execute();
    }

    /**
     * Builds a request with no body. It is authorized with the session's access token only, and
     * the reply is read as the given type.
     */
    public static <T> Request getAbstractRequest(Request.Method method, JoypleSession session, String uri,
                                                 ObjectCallback<T> callback, Class<T> type) {
        Request request = new Request(method, uri, null, callback, type);
        request.setAuthorization(session.getAccessToken(), null);
        return request;
    }
}
