/*
 * Inflates a separator layout and, when "backgroundColor" is given, sets the view's background
 * from that ARGB JSON object.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.JsonObject;

public class Seperator extends WidgetHandler {

	@Override
	public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
		View seperatorWidget = meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_seperator_widget, parent, false);
		
        // A null json is tolerated, and the layout's own background is then kept.
        if (json != null && json.has("backgroundColor")) {
        	seperatorWidget.setBackgroundColor(MeatUtils.colorFromARGB(json.getAsJsonObject("backgroundColor")));
        }
		
		return seperatorWidget;
    }


}
