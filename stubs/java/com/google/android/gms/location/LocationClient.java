// Stand-in for the Play Services LocationClient: connects at once; the only location known is one a test set.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private static Location testLocation;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
    }

    /** Test hook: the device location; null (the default) means none is known. */
    public static void setLocation(Location location) {
        testLocation = location;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callbacks.onConnected(null);
            }
        });
    }

    public Location getLastLocation() {
        return testLocation;
    }

    /**
     * This delivers the test location once and inline, while Play Services delivers updates later
     * and repeatedly.
     */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        if (testLocation != null) {
            listener.onLocationChanged(testLocation);
        }
    }
}
