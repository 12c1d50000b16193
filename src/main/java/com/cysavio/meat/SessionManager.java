/*
 * Uses one process-wide instance built from the application context to store the user's email and
 * a generated install id in the app's private preferences. Writes use apply, which updates the
 * in-memory preferences at once and writes to disk later.
 */
package com.cysavio.meat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the signed-in user's email and a per-install unique id in the app preferences.
 */
public class SessionManager {
    private static final String EMAIL_KEY = "com.cysavio.meat.SESSION_EMAIL";
    private static final String UNIQUE_ID_KEY = "com.cysavio.meat.SESSION_UNIQUE_ID";

    private static SessionManager instance;
    private final SharedPreferences prefs;

    private SessionManager(Context context) {
        // Uses the application context, so the long-lived singleton holds no activity.
        prefs = context.getApplicationContext().getSharedPreferences(AppConstants.APP_PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context);
        }
        return instance;
    }

    public String getEmail() {
        return prefs.getString(EMAIL_KEY, null);
    }

    public void setEmail(String email) {
        prefs.edit().putString(EMAIL_KEY, email).apply();
        // The static copy matches the stored email only when it is changed through this method.
        BBApplication.sUserEmail = email;
    }

    /**
     * Made on first use and kept for the life of the install.
     */
    public synchronized String getUniqueId() {
        // The method is synchronized, so two first calls cannot each create and store a different
        // id.
        String id = prefs.getString(UNIQUE_ID_KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(UNIQUE_ID_KEY, id).apply();
        }
        return id;
    }
}
