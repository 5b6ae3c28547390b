/*
 * Collects the URL, method and body data of a server call, which a runner in this package turns
 * into an okhttp Request through toRequest. A JSON object, when one is given, takes the place of
 * any parameters, and those parameters are then ignored.
 */
package com.galvano.android.http;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class AbstractRequest {

    /**
     * A request to url: POST unless method() says otherwise; the body is the JSON given to params(),
     * or else a form of the addParameters() values (null values are left out).
     */
    public static class Builder {
        private final String url;
        private HttpMethod method = HttpMethod.POST;
        /**
         * LinkedHashMap keeps the form fields in the order they were added; adding a key again
         * replaces its value but keeps its first position.
         */
        private final Map<String, Object> parameters = new LinkedHashMap<>();
        private JSONObject json;

        public Builder(String url) {
            this.url = url;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addParameters(String key, Object value) {
            parameters.put(key, value);
            return this;
        }

        public Builder params(JSONObject json) {
            this.json = json;
            return this;
        }

        Request toRequest() {
            RequestBody body;
            if (json != null) {
                body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), json.toString());
            } else {
                // For example, addParameters("a", 1) followed by addParameters("b", null) gives
                // the form body a=1.
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                    if (parameter.getValue() != null) {
                        form.add(parameter.getKey(), String.valueOf(parameter.getValue()));
                    }
                }
                body = form.build();
            }
            // The method name goes straight to okhttp, and every method here is given a body.
            return new Request.Builder().url(url).method(method.name(), body).build();
        }
    }
}
