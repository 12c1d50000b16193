/*
 * Behaves as a Row, except that sizing only touches the height.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class MenuRow extends Row {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {

        return super.prepareWidget(meat_activity, parent, json);

    }

    @Override
    public void setSize(BasePageActivity activity, View view, JsonObject json) {
        // Only the height from calculateSize (index 1) is applied, and the width stays as the
        // inflated layout set it. With no "size" the layout params are left untouched.
        if (json.has("size")) {
            int dimen[] = calculateSize(activity, json.getAsJsonObject("size"));
            view.getLayoutParams().height = dimen[1];
        }
    }
}
