// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: keeps the activity's callback on the active session while it is resumed.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlike the SDK, this never restores or creates the active session.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().addCallback(callback);
        }
    }

    public void onPause() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().removeCallback(callback);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        Session.saveSession(Session.getActiveSession(), outState);
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
