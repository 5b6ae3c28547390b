package com.galvano.platform.account.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galvano.android.image.ImageWorker;

/**
 * Thumbnails of the account screens (friends' profile images), loaded through the platform's
 * ImageLoader; a failed load leaves the view as it was.
 */
public class ImageLoader {

    private static ImageLoader instance;
    private final com.galvano.platform.ImageLoader loader;

    private ImageLoader(Context context) {
        loader = com.galvano.platform.ImageLoader.getInstance(context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void loadThumbnailImage(String url, final ImageView imageView) {
        loader.loadBitmap(url, new ImageWorker.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
