/*
 * Post-processes the base MenuRow view: after the parent builds it, the title text is read back
 * and replaced with its upper-case form.
 */
package com.syleria.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.MenuRow;
import com.google.gson.JsonObject;
import com.syleria.R;

/**
 * Menu row whose title is upper-cased, matching the labels LoginRow and AccountRow set later.
 */
public class CustomMenuRow extends MenuRow {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        View row = super.prepareWidget(meat_activity, parent, json);
        // Relies on the MenuRow layout containing bbmeat_row_title; if it is absent, title is null
        // and setText throws.
        TextView title = (TextView) row.findViewById(R.id.bbmeat_row_title);
        // toUpperCase() uses the default locale, so a Turkish locale turns "i" into "İ".
        // toString() also drops any styling spans the title had.
        title.setText(title.getText().toString().toUpperCase());
        return row;
    }
}
