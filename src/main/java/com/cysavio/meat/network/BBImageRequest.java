/*
 * Volley image request that carries a caller-chosen priority, sends a fixed Accept header, and can
 * swap in BBRetryPolicy. The shorter constructors chain into the full one, defaulting the priority
 * to LOW and leaving the retry policy alone. Volley reads the overridden getters when it queues
 * and sends the request.
 */
package com.cysavio.meat.network;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.Map;

public class BBImageRequest extends ImageRequest {
    /**
     * Returned by getPriority, which Volley's queue uses to order pending requests.
     */
    private final Priority priority;

    public BBImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        this(url, listener, maxWidth, maxHeight, decodeConfig, errorListener, Request.Priority.LOW);
    }

    public BBImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener, Request.Priority priority) {
        this(url, listener, maxWidth, maxHeight, decodeConfig, errorListener, priority, null, null);
    }

    public BBImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener, Request.Priority priority, Integer timeout, Integer retryCount) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        this.priority = priority;

        // Keep the default retry policy unless both values are given
        if (timeout != null && retryCount != null) {
            // Replaces the policy that the ImageRequest constructor installed.
            this.setRetryPolicy(new BBRetryPolicy(timeout, retryCount));
        }
    }

    @Override
    public Priority getPriority() {
        return this.priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built fresh on every call and holding only the Accept entry, so it replaces the base
        // headers rather than adding to them.
        Map<String, String> headers = new HashMap<String, String>(1);

        headers.put("Accept", "android-framework/json");
        return headers;
    }
}
