// Stand-in for the Google Analytics v3 EasyTracker: one shared tracker; EasyTracker.activities lists the started activities.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker extends Tracker {
    public static final List<String> activities = new ArrayList<String>();
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    /**
     * Only the class name is recorded here; the real tracker may also send a screen hit.
     */
    public void activityStart(Activity activity) {
        activities.add(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        activities.remove(activity.getClass().getName());
    }
}
