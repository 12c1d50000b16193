// Stand-in for the Flurry FlurryAgent: records sessions, page views and logged events for tests to read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
    public static final List<String> events = new ArrayList<String>();
    public static final Map<String, Map<String, String>> eventParams = new HashMap<String, Map<String, String>>();
    public static String apiKey;
    public static int openSessions;
    public static int pageViews;

    /**
     * These setters ignore their arguments, whereas Flurry's agent applies them.
     */
    public static void setContinueSessionMillis(long millis) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogLevel(int level) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    /**
     * The session is only counted here; Flurry starts a reporting session.
     */
    public static void onStartSession(Context context, String key) {
        apiKey = key;
        openSessions++;
    }

    public static void onEndSession(Context context) {
        openSessions--;
    }

    public static void logEvent(String eventId) {
        events.add(eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId);
        eventParams.put(eventId, parameters);
    }

    public static void onPageView() {
        pageViews++;
    }
}
