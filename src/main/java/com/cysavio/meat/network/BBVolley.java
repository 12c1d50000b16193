package com.cysavio.meat.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;

import java.io.File;

/**
 * Builds the app's Volley request queue: a disk cache in the app cache folder and the given HTTP stack.
 */
public class BBVolley {
    private static final String DEFAULT_CACHE_DIR = "volley";

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        // The cache lives under the app cache folder, which the system may clear when storage runs
        // low.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
        // Started here, so requests can be added as soon as the queue is returned.
        queue.start();
        return queue;
    }
}
