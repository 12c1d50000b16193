// Stand-in for the Facebook SDK 3.x AppEventsLogger: records each app activation's app id.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> activations = new ArrayList<String>();

    public static void activateApp(Context context) {
        activateApp(context, null);
    }

    public static void activateApp(Context context, String applicationId) {
        activations.add(applicationId);
    }
}
