package com.galvano.platform.account.net;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Sends a Request off the main thread and hands the response to its callback on the main thread.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
    private final Request request;

    public RequestAsyncTask(Request request) {
        this.request = request;
    }

    @Override
    protected Response doInBackground(Void... params) {
        try {
            // An IOException becomes a CONNECTION_ERROR response, so deliver always receives a
            // Response.
            return request.send();
        } catch (IOException e) {
            return new Response(request, e);
        }
    }

    @Override
    protected void onPostExecute(Response response) {
        // This runs on the main thread, which is where the callback is called.
        request.deliver(response);
    }
}
