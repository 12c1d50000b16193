package com.cysavio.toolkit.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared modal "Loading..." dialog that can be shown and taken down from anywhere.
 */
public class BBProgressDialogManager {
    private static final BBProgressDialogManager instance = new BBProgressDialogManager();
    /**
     * Static, so at most one dialog exists. It holds the Context it was shown with until
     * dismissed.
     */
    private static ProgressDialog dialog;

    public static BBProgressDialogManager getInstance() {
        return instance;
    }

    /**
     * Replaces any dialog still showing.
     */
    public static void show(Context context) {
        dismiss();
        // Indeterminate and not cancelable, so the back key cannot close it; only dismiss does.
        dialog = ProgressDialog.show(context, null, "Loading...", true, false);
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void remove() {
        dismiss();
    }
}
