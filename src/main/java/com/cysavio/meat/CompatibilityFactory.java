package com.cysavio.meat;

import android.os.Build;

import com.cysavio.meat.interfaces.IStrictMode;

/**
 * Picks the implementation that fits the platform version.
 */
public class CompatibilityFactory {

    /**
     * Null before Gingerbread, which has no StrictMode.
     */
    public static IStrictMode getStrictMode() {
        // StrictMode first appears in Gingerbread, API level 9. Callers must check for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return new GingerbreadStrictMode();
        }
        return null;
    }
}
