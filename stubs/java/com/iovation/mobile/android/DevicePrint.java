// Stand-in for the iovation DevicePrint: the blackbox is the device's identifying data, Base64-encoded.
package com.iovation.mobile.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

public class DevicePrint {
    public static String ioBegin(Context context) {
        String print = Build.MANUFACTURER + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE + ";"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + ";"
                + System.currentTimeMillis();
        return Base64.encodeToString(print.getBytes(), Base64.NO_WRAP);
    }
}
