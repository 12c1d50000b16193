package com.cysavio.meat.network;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Volley image loader whose image requests are BBImageRequests, queued at a priority the caller
 * chooses (LOW by default).
 */
public class BBImageLoader extends ImageLoader {
    private Request.Priority mPriority = Request.Priority.LOW;

    public BBImageLoader(RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
    }

    public ImageContainer get(String requestUrl, ImageListener listener, Request.Priority priority) {
        // get runs on the main thread only, so the field safely hands the priority to makeImageRequest.
        mPriority = priority;
        try {
            // Volley's get calls makeImageRequest within this call, so mPriority is read before
            // the finally resets it.
            return get(requestUrl, listener);
        } finally {
            // The reset lets plain get calls keep the LOW default.
            mPriority = Request.Priority.LOW;
        }
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
            ScaleType scaleType, final String cacheKey) {
        return new BBImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, maxWidth, maxHeight, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onGetImageError(cacheKey, error);
            }
        }, mPriority);
    }
}
