/*
 * Opens the launch activity when Urban Airship reports an opened notification; every other
 * broadcast action is ignored.
 */
package com.syleria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysavio.meat.LaunchActivity;
import com.urbanairship.UAirship;

/**
 * Intent Receiver to receive notifications sent by Urban Airship.
 */
public class UAIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.urbanairship.push.NOTIFICATION_OPENED")) {
            Intent launch = new Intent(Intent.ACTION_MAIN);
            // The UAirship application context builds and starts the intent, so NEW_TASK is
            // required; CLEAR_TOP drops anything above an existing launch activity.
            launch.setClass(UAirship.shared().getApplicationContext(), LaunchActivity.class);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            UAirship.shared().getApplicationContext().startActivity(launch);
        }
    }
}
