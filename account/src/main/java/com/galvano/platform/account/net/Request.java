/*
 * Builds and sends one HTTP call with HttpURLConnection. Parameters keep their insertion order and
 * become a URL-encoded query for GET, or a form or JSON body for POST. The Authorization header is
 * set beforehand through setAuthorization. send does the blocking I/O and returns a Response even
 * for error status codes. getResponse throws that response's exception for synchronous callers,
 * while RequestAsyncTask runs send off the main thread and deliver on it.
 */
package com.galvano.platform.account.net;

import android.text.TextUtils;

import com.galvano.android.utils.DeviceUtilsManager;
import com.galvano.platform.account.core.Joyple;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.internal.JoypleLogger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to the account server. Parameters go in the query (GET) or the body (POST, form or
 * JSON); the Authorization header carries the client secret, the tokens and the device id.
 */
public class Request {
    public enum Method { GET, POST }

    /** GUEST requests carry only the client secret; COMMON ones also the user's access token. */
    public enum RequestType { GUEST, COMMON }

    public enum BodyType { FORM, JSON }

    /**
     * 15000 ms, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    private final Method method;
    private final String apiPath;
    /**
     * LinkedHashMap keeps insertion order, so query and form fields go out in the order they were
     * added.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private BodyType bodyType = BodyType.FORM;
    private final ObjectCallback<?> callback;
    private final Class<?> resultClass;

    public Request(Method method, String apiPath, Map<String, Object> params,
                   ObjectCallback<?> callback, Class<?> resultClass) {
        this.method = method;
        this.apiPath = apiPath;
        // Copies the caller's map, so later changes to it do not reach this request; a null map
        // leaves the request with no parameters.
        if (params != null) {
            this.params.putAll(params);
        }
        this.callback = callback;
        this.resultClass = resultClass;
    }

    /**
     * The Authorization header value: client secret, access token, refresh token and device id,
     * in that order, each possibly empty.
     */
    public static String createAuthorizationHeaderValues(String[] values) {
        // Null entries become empty strings so every value keeps its position; for example {"s",
        // null, null, "d"} gives "Galvano s;;;d".
        String[] parts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            parts[i] = values[i] == null ? "" : values[i];
        }
        return "Galvano " + TextUtils.join(";", parts);
    }

    public void setAuthorization(String accessToken, String refreshToken) {
        // Replaces any earlier Authorization header. The client secret and device id are read from
        // their singletons each time this is called.
        headers.put("Authorization", createAuthorizationHeaderValues(new String[]{
                Joyple.getInstance().getClientSecret(), accessToken, refreshToken,
                DeviceUtilsManager.getInstance().getDeviceId()}));
    }

    public void setBodyType(BodyType bodyType) {
        this.bodyType = bodyType;
    }

    public String getApiPath() {
        return apiPath;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void appendParam(String key, String value) {
        params.put(key, value);
    }

    public String getRequestBody() throws IOException {
        if (bodyType == BodyType.JSON) {
            // For JSON the whole parameter map is written as one object.
            return new JSONObject(params).toString();
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // The & goes only between pairs, never before the first one.
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, and a null value becomes the text null
            // through String.valueOf; for example {a: "x y", b: null} gives a=x+y&b=null.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    /**
     * Sends the request on the calling thread. A failed reply is thrown as its JoypleException.
     */
    public Response getResponse() throws JoypleException, IOException {
        // The caller gets either a successful Response or an exception, never a failed Response.
        Response response = send();
        if (response.getException() != null) {
            throw response.getException();
        }
        return response;
    }

    Response send() throws IOException {
        String url = apiPath;
        // GET adds the encoded parameters to the URL, using & when apiPath already holds a ?; for
        // example /users?x=1 with {q: a} becomes /users?x=1&q=a.
        if (method == Method.GET && !params.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + getRequestBody();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == Method.POST) {
                connection.setDoOutput(true);
                // The Content-Type follows bodyType, so it matches what getRequestBody writes.
                connection.setRequestProperty("Content-Type", bodyType == BodyType.JSON
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(getRequestBody().getBytes("UTF-8"));
                out.close();
            }
            // This sends the request and blocks until the status line arrives or a timeout throws
            // an IOException.
            int code = connection.getResponseCode();
            // Status codes of 400 and above read the error stream, so the server's error body
            // reaches Response instead of throwing. That stream can be null, which is why the null
            // check follows.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // The body is decoded as UTF-8 and parsed in the Response constructor, which decides
            // between success and failure.
            return new Response(this, code, body.toString("UTF-8"));
        } finally {
            // Runs on both the normal return and an exception, so the connection is released
            // either way.
            connection.disconnect();
        }
    }

    /**
     * Hands a finished response to the callback on the calling (main) thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void deliver(Response response) {
        // On success the parsed JoypleObject is cast to resultClass, a JSONObject or a Gson-mapped
        // model, before the callback runs.
        if (response.getException() == null) {
            JoypleLogger.httpResponseLog(response);
            ((ObjectCallback) callback).onComplete(response.getJoypleObject().cast(resultClass), response);
        } else {
            JoypleLogger.httpErrorLog(response);
            callback.onError(response);
        }
    }
}
