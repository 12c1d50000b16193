/*
 * Builds a standard Row and, when the data's "selected" flag is true, shows the row's indicator
 * image with a checkmark drawable.
 */
package com.syleria.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.Row;
import com.google.gson.JsonObject;
import com.syleria.R;

public class SortRow extends Row {

    @Override
    public View prepareWidget(BasePageActivity basePageActivity, ViewGroup container, JsonObject data) throws Exception {
        ViewGroup v = (ViewGroup) super.prepareWidget(basePageActivity, container, data);

        // A missing or false "selected" leaves the indicator as Row set it; the cast above assumes
        // Row returns a ViewGroup.
        if (data.has("selected") && data.get("selected").getAsBoolean()) {
            ImageView icon = (ImageView) v.findViewById(R.id.bbmeat_row_indicator);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.checkmark);
        }
        return v;
    }
}
