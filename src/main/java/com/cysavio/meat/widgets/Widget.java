/*
 * Supplies a generic widget view by inflating one fixed layout, leaving every JSON-driven property
 * to WidgetHandler.handleWidget.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class Widget extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        return meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_widget_widget, parent, false);
    }

}
