/*
 * Handles a tab action by starting CustomActivity from the given activity with a plain intent that
 * carries no extras.
 */
package com.syleria;

import android.app.Activity;
import android.content.Intent;

import com.cysavio.meat.ITabAction;
import com.syleria.pagetypes.CustomActivity;

public class MyTabAction implements ITabAction {
    @Override
    public void handleAction(Activity activity) {
        Intent i = new Intent(activity, CustomActivity.class);
        activity.startActivity(i);
    }
}
