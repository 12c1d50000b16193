// Stand-in for the Kahuna KahunaAnalytics: records the app setup, user data and tracked events for tests to read.
package com.kahuna.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KahunaAnalytics {
    /** Tracked events: "name", or "name:count:value" for counted ones. */
    public static final List<String> events = new ArrayList<String>();
    public static final Map<String, String> credentials = new HashMap<String, String>();
    public static final Map<String, String> userAttributes = new HashMap<String, String>();
    public static String apiKey, senderId, username, email;
    public static boolean started;
    public static Class<?> pushReceiver;

    /**
     * Only stores the key and sender id, so nothing registers for push or contacts the service.
     */
    public static void onAppCreate(Context context, String key, String pushSenderId) {
        apiKey = key;
        senderId = pushSenderId;
    }

    public static void start() {
        started = true;
    }

    public static void stop() {
        started = false;
    }

    public static void setUserCredential(String key, String value) {
        credentials.put(key, value);
    }

    public static void setUsernameAndEmail(String user, String mail) {
        username = user;
        email = mail;
    }

    public static void logout() {
        credentials.clear();
        username = null;
        email = null;
    }

    public static void setUserAttributes(Map<String, String> attributes) {
        userAttributes.putAll(attributes);
    }

    /**
     * Events are only appended to the list and never sent.
     */
    public static void trackEvent(String event) {
        events.add(event);
    }

    public static void trackEvent(String event, int count, int value) {
        events.add(event + ":" + count + ":" + value);
    }

    public static void setPushReceiver(Class<?> receiver) {
        pushReceiver = receiver;
    }
}
