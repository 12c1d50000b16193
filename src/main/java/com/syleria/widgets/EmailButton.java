/*
 * Makes a drawer button open a mail composer. prepareWidget lets DrawerButton build the labelled
 * view, then binds a click listener that calls sendEmail with the same JSON. setAction is
 * overridden to do nothing, so the inherited action is not bound to the view. EmailMenuRow reuses
 * sendEmail.
 */
package com.syleria.widgets;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

/**
 * Drawer button whose tap opens an email to the "email" address, with "subject" as the subject.
 */
public class EmailButton extends DrawerButton {

    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, final JsonObject json) throws Exception {
        View v = super.prepareWidget(meat_activity, parent, json);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sendEmail(meat_activity, json);
            }
        });
        return v;
    }

    @Override
    public void setAction(BasePageActivity activity, View view, JsonObject json) {
        // Do nothing
    }

    static void sendEmail(BasePageActivity meat_activity, JsonObject json) {
        String address = json.has("email") ? json.get("email").getAsString() : "";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        if (json.has("subject")) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, json.get("subject").getAsString());
        }
        meat_activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
