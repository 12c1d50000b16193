/*
 * Gives a CustomMenuRow the same email behaviour: prepareWidget builds the row through the
 * superclass and attaches a listener that calls EmailButton.sendEmail with this widget's JSON,
 * while the empty setAction keeps any inherited action off the row.
 */
package com.syleria.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

/**
 * Menu-row variant of EmailButton: a tap opens an email to the "email" address.
 */
public class EmailMenuRow extends CustomMenuRow {

    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, final JsonObject json) throws Exception {
        View v = super.prepareWidget(meat_activity, parent, json);
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // sendEmail is package-private, reachable here because both classes share the
                // package.
                EmailButton.sendEmail(meat_activity, json);
            }
        });
        return v;
    }

    @Override
    public void setAction(BasePageActivity activity, View view, JsonObject json) {
        // Do nothing
    }
}
