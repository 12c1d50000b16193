// Stand-in for the Urban Airship PushManager: keeps the push-enabled flag and the app's intent receiver.
package com.urbanairship.push;

public class PushManager {
    private static final PushManager shared = new PushManager();
    private final PushPreferences preferences = new PushPreferences();
    private Class<?> intentReceiver;

    public static PushManager shared() {
        return shared;
    }

    /**
     * Only sets a flag; Urban Airship's enablePush also starts push registration.
     */
    public static void enablePush() {
        shared.preferences.pushEnabled = true;
    }

    public static void disablePush() {
        shared.preferences.pushEnabled = false;
    }

    public void setIntentReceiver(Class<?> receiver) {
        intentReceiver = receiver;
    }

    public Class<?> getIntentReceiver() {
        return intentReceiver;
    }

    public PushPreferences getPreferences() {
        return preferences;
    }
}
