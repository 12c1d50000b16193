/*
 * Brings the launch activity forward when the broadcast is a Kahuna push click; any other action
 * is ignored.
 */
package com.syleria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysavio.meat.LaunchActivity;

/**
 * Receiver for notifications sent by Kahuna.
 */
public class KahunaReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.kahuna.sdk.push.clicked")) {
            Intent launch = new Intent(Intent.ACTION_MAIN);
            launch.setClass(context, LaunchActivity.class);
            // NEW_TASK lets a receiver's context start an activity; CLEAR_TOP drops activities
            // above an existing launch activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launch);
        }
    }
}
