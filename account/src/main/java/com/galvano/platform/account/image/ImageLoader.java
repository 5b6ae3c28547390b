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

    private static final ImageLoader instance = new ImageLoader();

    /**
     * The context is ignored, and every caller shares the same instance.
     */
    public static ImageLoader getInstance(Context context) {
        return instance;
    }

    public void loadThumbnailImage(String url, final ImageView imageView) {
        // The platform loader is looked up on each call with the view's own context.
        com.galvano.platform.ImageLoader.getInstance(imageView.getContext()).loadBitmap(url, new ImageWorker.ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
