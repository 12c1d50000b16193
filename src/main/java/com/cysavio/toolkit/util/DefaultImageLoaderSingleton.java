package com.cysavio.toolkit.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.cysavio.toolkit.api.BBStringCallable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads images into ImageViews in the background through Picasso. There is one loader with the
 * fade-in and one without.
 */
public class DefaultImageLoaderSingleton {
    /**
     * One instance for each fade setting, and getInstance picks between them.
     */
    private static final DefaultImageLoaderSingleton fading = new DefaultImageLoaderSingleton(true);
    private static final DefaultImageLoaderSingleton plain = new DefaultImageLoaderSingleton(false);

    private final boolean fade;

    private DefaultImageLoaderSingleton(boolean fade) {
        this.fade = fade;
    }

    public static DefaultImageLoaderSingleton getInstance(boolean fade) {
        return fade ? fading : plain;
    }

    /**
     * Resizes to the given width and/or height (one alone keeps the aspect ratio), and hands the
     * url to the callback once the image is shown.
     */
    public void displayImage(final String url, ImageView iv, Drawable placeholder, final BBStringCallable callback,
            Integer width, Integer height) {
        // Picasso ties the load to iv, so a newer load into the same view replaces this one.
        RequestCreator rc = Picasso.with(iv.getContext()).load(url);
        if (!fade) rc.noFade();
        if (placeholder != null) rc.placeholder(placeholder);
        if (width != null || height != null) {
            // A 0 side is worked out from the other. Width 200 on a 400x300 image gives 200x150.
            rc.resize(width != null ? width : 0, height != null ? height : 0);
        }
        // The callback runs only on success; onError does nothing.
        rc.into(iv, callback == null ? null : new Callback() {
            @Override
            public void onSuccess() {
                callback.call(url);
            }

            @Override
            public void onError() {
            }
        });
    }
}
