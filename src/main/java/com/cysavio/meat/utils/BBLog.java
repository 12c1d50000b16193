package com.cysavio.meat.utils;

import android.util.Log;

/**
 * Logs under one fixed tag; nothing is logged while loggingEnabled is false (release builds).
 */
public class BBLog {
    private static final String TAG = "meat";

    /**
     * Public and mutable so the app can switch logging off at start. Calls made before that still
     * log.
     */
    public static boolean loggingEnabled = true;

    public static void d(String msg) {
        // Callers still build the message string even when logging is off.
        if (loggingEnabled) Log.d(TAG, msg);
    }

    public static void v(String msg) {
        if (loggingEnabled) Log.v(TAG, msg);
    }

    public static void w(String msg) {
        if (loggingEnabled) Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (loggingEnabled) Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        if (loggingEnabled) Log.e(TAG, msg, t);
    }
}
