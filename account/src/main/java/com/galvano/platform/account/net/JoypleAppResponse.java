package com.galvano.platform.account.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a JoypleAppRequest: the reply's JSON on success, the failed Response otherwise.
 */
public interface JoypleAppResponse {
    /**
     * Implementations may throw JSONException while reading fields of the result object.
     */
    void onComplete(JSONObject result, Response response) throws JSONException;

    void onError(Response response);
}
