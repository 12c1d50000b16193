/*
 * Builds a list-row view from a JSON widget description. It inflates the row layout, sets the
 * HTML-unescaped title, shows the indicator only when asked, and colors the title and indicator
 * when a "colors" object is present. Each color comes from retrieveColor, which is given the
 * widget's colors, the page's colors and the session's global colors, with black as the default.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * A list row: title and an indicator shown when "showIndicator" is true.
 */
public class Row extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        // attachToRoot is false, so the caller must add the returned view itself; parent only
        // supplies layout params.
        View rowWidget = meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_row_widget, parent, false);

        TextView title = (TextView) rowWidget.findViewById(R.id.bbmeat_row_title);
        if (json.has("title")) {
            // Decodes HTML entities, e.g. "Fish &amp; Chips" becomes "Fish & Chips".
            title.setText(StringEscapeUtils.unescapeHtml4(json.get("title").getAsString()));
        }

        ImageView indicator = (ImageView) rowWidget.findViewById(R.id.bbmeat_row_indicator);
        // A missing or false flag leaves the indicator at the layout's default visibility; this
        // code never hides it.
        if (json.has("showIndicator") && json.get("showIndicator").getAsBoolean()) {
            indicator.setVisibility(View.VISIBLE);
        }

        // Without "colors", the title and indicator keep the layout's colors and no color lookup
        // runs.
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");
            title.setTextColor(retrieveColor("title", Color.BLACK, pageColors, globalColors, colors));
            int indicatorColor = retrieveColor("indicator", Color.BLACK, pageColors, globalColors, colors);
            // MULTIPLY scales each icon pixel by the color. White areas take indicatorColor, black
            // stays black and transparency is kept.
            indicator.setColorFilter(new PorterDuffColorFilter(indicatorColor, PorterDuff.Mode.MULTIPLY));
        }

        return rowWidget;
    }
}
