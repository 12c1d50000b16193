/*
 * Inflates the color widget layout without attaching it to parent; the JSON object is never read,
 * so every such widget is identical.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class Color extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent, final JsonObject json) throws Exception {
    
        return meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_color_widget,parent,false);
    }
}
