/*
 * Fetches an image URL as a plain GET on the client shared with the JSON requests, then decodes
 * the bytes into a bitmap. Both okhttp callbacks end in deliver, which posts to a main-thread
 * Handler, so the listener runs on the main thread and not on okhttp's thread.
 */
package com.galvano.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.galvano.android.http.JSONRequestRunner;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a bitmap with okhttp off the main thread and gives it to the listener on the main thread
 * (null when the download or the decoding failed).
 */
public class ImageWorker {

    public interface ImageLoadingListener {
        void onLoadingComplete(Bitmap bitmap);
    }

    public void loadBitmap(String url, final ImageLoadingListener listener) {
        // The Handler is created here but bound to the main looper, so loadBitmap can be called
        // from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        JSONRequestRunner.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read into memory before decoding, and it has to be read
                    // before the close in finally.
                    byte[] bytes = response.body().bytes();
                    // A reply that is not 2xx gives null even if its body holds image data;
                    // decodeByteArray itself returns null for bytes it cannot decode.
                    deliver(response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null);
                } catch (IOException e) {
                    deliver(null);
                } finally {
                    // Closing here releases the connection on every path, including after a read
                    // failure.
                    response.close();
                }
            }

            private void deliver(final Bitmap bitmap) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadingComplete(bitmap);
                    }
                });
            }
        });
    }
}
