// Stand-in for the Urban Airship UAirship: holds the application it took off with.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {
    private static final UAirship shared = new UAirship();
    private Context applicationContext;

    public static void takeOff(Application application) {
        shared.applicationContext = application.getApplicationContext();
    }

    public static UAirship shared() {
        return shared;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
