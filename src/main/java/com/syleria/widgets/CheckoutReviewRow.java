/*
 * Builds one checkout review block from its JSON. It inflates the row layout and chooses a text
 * colour, black unless a colors object is given. It shows the edit label and indicator only when
 * their flags are true. It then appends the optional title and each address line as separate text
 * views in the address container, in that order.
 */
package com.syleria.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syleria.R;

import java.util.Map;

public class CheckoutReviewRow extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup insertInto,
            JsonObject json) throws Exception {
        ViewGroup reviewWidget = (ViewGroup) meat_activity.getLayoutInflater()
                .inflate(R.layout.checkout_review_row_widget, insertInto, false);
        ViewGroup reviewContainer = (ViewGroup) reviewWidget.findViewById(R.id.address);
        
        // Black is kept when the JSON has no colors object, and is also the fallback passed to
        // retrieveColor.
        int textColor = Color.BLACK;
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(
                    meat_activity.getApplication()).getGlobalColors();
            
            JsonObject colors = json.getAsJsonObject("colors");
            // Resolves the key "CheckoutReviewRow-title" from the page colours, the app-wide
            // colours and this widget's colours, with black as the default.
            textColor = retrieveColor("CheckoutReviewRow-title", Color.BLACK,
                    pageColors, globalColors, colors);
        }
        BBImageView indicator = (BBImageView) reviewWidget.findViewById(R.id.indicator);
        TextView edit = (TextView) reviewWidget.findViewById(R.id.edit); 
        
        // These views are only ever made visible here; a missing or false flag leaves the layout's
        // own visibility as it is.
        if (json.has("edit") && json.get("edit").getAsBoolean())
        	edit.setVisibility(View.VISIBLE);
        
        if (json.has("showIndicator") && json.get("showIndicator").getAsBoolean())
        	indicator.setVisibility(View.VISIBLE);
        
        // The title is added before the address lines, so it shows first in the container.
        if (json.has("title")) {
            TextView addressElem = new TextView(meat_activity);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            addressElem.setText(json.get("title").getAsString());
            addressElem.setTextColor(textColor);
            reviewContainer.addView(addressElem, lp);
        }
        
        if (json.has("address")) {
        	JsonArray address = json.getAsJsonArray("address");
        	
        	// Each array element becomes its own text line, read with getAsString; an empty array
        	// adds nothing.
        	for (JsonElement je : address) {
        		TextView addressElem = new TextView(meat_activity);
        		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        				ViewGroup.LayoutParams.WRAP_CONTENT);
        		
        		addressElem.setText(je.getAsString());
        		addressElem.setTextColor(textColor);
        		reviewContainer.addView(addressElem, lp);
        	}
        }

        return reviewWidget;
    }
}
