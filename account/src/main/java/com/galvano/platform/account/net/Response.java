/*
 * Turns one reply into a single outcome. Status 1 gives a JoypleObject, an "error" object gives a
 * JoypleAPIError plus a JoypleException, and anything else gives a BAD_REQUEST exception. A second
 * constructor records a network failure as CONNECTION_ERROR with code 0 and no body. Request and
 * JoypleAppRequest test getException to choose the success or error path, and fail can later turn
 * a parsed success into a failure.
 */
package com.galvano.platform.account.net;

import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * A reply of the account server. {"status":1, ...} is a success whose fields make the
 * JoypleObject; otherwise "error" gives the API error. A reply that can't be read, or no reply at
 * all, is a client-side failure: it has no API error, only the exception.
 */
public class Response {
    private final Request request;
    private final int responseCode;
    private final String responseBody;
    private JoypleObject joypleObject;
    private JoypleAPIError apiError;
    private JoypleException exception;

    Response(Request request, int responseCode, String responseBody) {
        this.request = request;
        this.responseCode = responseCode;
        this.responseBody = responseBody;
        try {
            // An empty or non-JSON body, such as an HTML error page, throws here and ends in the
            // catch block.
            JSONObject json = new JSONObject(responseBody);
            JSONObject error = json.optJSONObject("error");
            // status is checked before error, so a reply holding status 1 and an error object
            // counts as a success; a missing status reads as 0.
            if (json.optInt("status") == 1) {
                joypleObject = new JoypleObject(json);
            } else if (error != null) {
                apiError = new JoypleAPIError(error.optInt("errorCode"), error.optString("errorType"));
                exception = new JoypleException(apiError.getErrorType());
                exception.setAPIError(apiError);
            } else {
                fail(JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.BAD_REQUEST));
            }
        } catch (JSONException e) {
            fail(JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.BAD_REQUEST));
        }
    }

    Response(Request request, IOException e) {
        this.request = request;
        // Code 0 means no HTTP exchange completed.
        this.responseCode = 0;
        this.responseBody = null;
        fail(JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CONNECTION_ERROR));
    }

    /**
     * Replaces any earlier exception but leaves apiError as it is.
     */
    void fail(JoypleException exception) {
        this.exception = exception;
    }

    /**
     * Formats headers for logs, one per line, each indented by three spaces and written as key:
     * value.
     */
    public static String getArrangeHeaders(Map<String, String> headers) {
        StringBuilder arranged = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            arranged.append("   ").append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        return arranged.toString();
    }

    public JoypleAPIError getAPIError() {
        return apiError;
    }

    public JoypleException getException() {
        return exception;
    }

    public Request getRequest() {
        return request;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public JoypleObject getJoypleObject() {
        return joypleObject;
    }

    /** The fields of a successful reply, readable as JSON or as a model class. */
    public static class JoypleObject {
        private final JSONObject json;

        JoypleObject(JSONObject json) {
            this.json = json;
        }

        /**
         * Asking for JSONObject returns the parsed reply itself. Any other class is mapped by Gson
         * from the whole reply text, so fields the class does not declare, such as status, are
         * skipped.
         */
        public <T> T cast(Class<T> type) {
            if (type == JSONObject.class) {
                return type.cast(json);
            }
            return new Gson().fromJson(json.toString(), type);
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
