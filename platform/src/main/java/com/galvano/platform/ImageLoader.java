/*
 * Gives the process one shared entry point for image downloads, and hands each load to a single
 * ImageWorker.
 */
package com.galvano.platform;

import android.content.Context;

import com.galvano.android.image.ImageWorker;

public class ImageLoader {

    private static ImageLoader instance;
    private final ImageWorker worker = new ImageWorker();

    /**
     * Synchronized, so two first callers on different threads cannot each create an instance.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void loadBitmap(String url, ImageWorker.ImageLoadingListener listener) {
        worker.loadBitmap(url, listener);
    }
}
