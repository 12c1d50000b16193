/*
 * Builds an address row widget from JSON, with one text line per entry of the address array plus
 * an optional indicator image. The indicator is tinted black when shown. When a colors object is
 * present, it is retinted with an indicator color resolved through the page and global color maps.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class AddressItem extends WidgetHandler {

	@Override
	public View prepareWidget(final BasePageActivity meat_activity,
			ViewGroup parent, JsonObject json) throws Exception {
		final ViewGroup addressItemWidget = (ViewGroup) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_address_item_widget, parent, false);
		ViewGroup addressContainer = (ViewGroup) addressItemWidget.findViewById(R.id.address);
		BBImageView indicator = (BBImageView) addressItemWidget.findViewById(R.id.indicator);
		
		if (json.has("address")) {
			// Each element is read with getAsString, so entries must be JSON primitives. The lines
			// keep the array's order.
			JsonArray address = json.getAsJsonArray("address");
			for (JsonElement je : address) {
				TextView addressElem = new TextView(meat_activity);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				addressElem.setText(je.getAsString());
				addressContainer.addView(addressElem, lp);
			}
		}
		// Only an explicit true makes the indicator visible. Otherwise the visibility from the
		// layout stands.
		if (json.has("showIndicator") && json.get("showIndicator").getAsBoolean()) {
			indicator.setVisibility(View.VISIBLE);
			PorterDuffColorFilter filter = new PorterDuffColorFilter(
					Color.BLACK,
					PorterDuff.Mode.MULTIPLY
					);
			indicator.setColorFilter(filter);
			if (json.has("size") && json.getAsJsonObject("size").has("height")) {
				// The indicator height becomes one fifth of the second value from calculateSize,
				// so 250 gives 50. The width stays as the layout sets it.
				indicator.getLayoutParams().height = (int) (calculateSize(meat_activity, json.getAsJsonObject("size"))[1] / 5.0);
			}
		}
		
		if (json.has("removeForm")) {
			
		}
		
		if (json.has("updateForm")) {
			
		}
		
		if (json.has("colors")) {
			Map<String, JsonElement> pageColors = meat_activity.getPageColors();
			Map<String,Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
			
			JsonObject colors = json.getAsJsonObject("colors");
			// Black is the fallback when no indicator color resolves.
			int indicatorColor = retrieveColor("indicator", Color.BLACK, pageColors, globalColors, colors);
			
            // Unlike the block above, a missing showIndicator still tints here, and only an
            // explicit false skips it. When both blocks run, this tint replaces the black one.
            if( !json.has("showIndicator") || json.get("showIndicator").getAsBoolean() ) {
				PorterDuffColorFilter filter = new PorterDuffColorFilter(indicatorColor, PorterDuff.Mode.MULTIPLY);
				indicator.setColorFilter(filter);
            }
		} 
		
		return addressItemWidget;
	}

}
