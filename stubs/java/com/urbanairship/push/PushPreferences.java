// Stand-in for the Urban Airship PushPreferences.
package com.urbanairship.push;

public class PushPreferences {
    boolean pushEnabled;

    public boolean isPushEnabled() {
        return pushEnabled;
    }
}
