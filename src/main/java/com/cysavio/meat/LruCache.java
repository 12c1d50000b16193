package com.cysavio.meat;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.cysavio.meat.utils.MeatUtils;

/**
 * In-memory bitmap cache for the image loader, sized to a share of the app heap and measured in
 * bytes.
 */
public class LruCache extends android.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruCache(Context context) {
        // The maximum is in bytes, the same unit sizeOf reports.
        super(MeatUtils.calculateMemoryCacheSize(context));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Must use the unit of the size passed to super, or the limit loses its meaning.
        return MeatUtils.getBitmapBytes(bitmap);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
