package com.galvano.android.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends the request with okhttp off the main thread and hands the parsed JSON reply (whatever the
 * HTTP status) to the listener on the main thread; no connection or no JSON goes to onException.
 */
public class JSONRequestRunner implements RequestRunner<JSONObject> {

    /** One client for the SDK's requests and image downloads. */
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Turned into a new okhttp Request by toRequest() on every call.
     */
    private final AbstractRequest.Builder builder;

    public JSONRequestRunner(AbstractRequest.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void call(final ResponseListener<JSONObject> listener) {
        // okhttp runs its callbacks on its own worker threads, so every listener call is posted
        // through this Handler to land on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(builder.toRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is parsed whatever the HTTP status, because an error reply still
                    // carries JSON for the listener. body().string() reads the whole body.
                    final JSONObject result = new JSONObject(response.body().string());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onComplete(result);
                        }
                    });
                } catch (IOException | JSONException e) {
                    fail(e);
                } finally {
                    // Closed on every path, a parse failure included, so okhttp can release the
                    // connection.
                    response.close();
                }
            }

            // Connection and parse errors are both wrapped in one OkHttpException and posted to
            // the main thread, like a result.
            private void fail(Exception e) {
                final OkHttpException exception = new OkHttpException(e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onException(exception);
                    }
                });
            }
        });
    }
}
