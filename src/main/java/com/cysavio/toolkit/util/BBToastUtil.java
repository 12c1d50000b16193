/*
 * Posts each toast to the main looper so background threads can show one. The toast appears after
 * the current main-thread work, not before this method returns.
 */
package com.cysavio.toolkit.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread.
 */
public class BBToastUtil {

    public static void showLongToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
