/*
 * Wraps Request for callers that want the reply as a JSONObject. Parameters and options are
 * collected on the instance first. Then post or get builds a Request with this body type and an
 * Authorization header, and runs it through RequestAsyncTask, so the callbacks arrive on the main
 * thread. A JSONException thrown from the caller's onComplete becomes a BAD_REQUEST failure that
 * is logged and passed to onError.
 */
package com.galvano.platform.account.net;

import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A request with plain parameters whose reply comes back as JSON. COMMON requests (the default)
 * carry the user's access token.
 */
public class JoypleAppRequest {
    private final String uri;
    /**
     * setParameter replaces this map by reference, which drops any earlier addParameter calls.
     * Request copies the map when the call is built, so changes made after post or get have no
     * effect.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();
    private Request.RequestType requestType = Request.RequestType.COMMON;
    private Request.BodyType bodyType = Request.BodyType.FORM;

    public JoypleAppRequest(String uri) {
        this.uri = uri;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void setParameter(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void setRequestType(Request.RequestType requestType) {
        this.requestType = requestType;
    }

    public void setBodyType(Request.BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public void post(JoypleAppResponse appResponse) {
        request(Request.Method.POST, appResponse);
    }

    public void get(JoypleAppResponse appResponse) {
        request(Request.Method.GET, appResponse);
    }

    /**
     * The parameters and options are read at this moment, so every setter has to be called before
     * post or get.
     */
    private void request(Request.Method method, final JoypleAppResponse appResponse) {
        Request request = new Request(method, uri, parameters, new ObjectCallback<JSONObject>() {
            @Override
            public void onComplete(JSONObject result, Response response) {
                try {
                    appResponse.onComplete(result, response);
                } catch (JSONException e) {
                    // a reply without the fields the caller reads is a client-side failure
                    JoypleException exception = new JoypleException(e.getMessage());
                    // A JSON read failure has no server error object, so a BAD_REQUEST template
                    // error is attached instead.
                    exception.setAPIError(JoypleException.getApiErrorTemplateJoypleObject(JoypleExceptionType.BAD_REQUEST));
                    // The response is marked failed before onError runs, so getException on it
                    // returns this exception rather than null.
                    response.fail(exception);
                    JoypleLogger.httpErrorLog(response);
                    appResponse.onError(response);
                }
            }

            @Override
            public void onError(Response response) {
                appResponse.onError(response);
            }
        }, JSONObject.class);
        request.setBodyType(bodyType);
        // GUEST leaves the access-token slot empty. This class always leaves the refresh-token
        // slot empty.
        request.setAuthorization(requestType == Request.RequestType.GUEST ? null
                : Joyple.getInstance().getAccessToken(), null);
        new RequestAsyncTask(request).execute();
    }
}
