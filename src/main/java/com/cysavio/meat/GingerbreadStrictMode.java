package com.cysavio.meat;

import android.os.StrictMode;

import com.cysavio.meat.interfaces.IStrictMode;

/**
 * Turns on every StrictMode check of the thread and VM policies, reporting to the log.
 */
public class GingerbreadStrictMode implements IStrictMode {
    @Override
    public void enableStrictMode() {
        // Violations are only logged, never punished with a crash or dialog.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }
}
