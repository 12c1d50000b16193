/*
 * Builds a horizontally scrolling strip from the "items" array. Each entry is turned into a view
 * by the activity's handleWidget and appended in order to the inner LinearLayout.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class PDPCarousel extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        // Inflate the carousel widget layout
        LinearLayout pdpCarouselWidget = (LinearLayout)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_pdpcarousel_widget, parent, false);
        HorizontalScrollView view = (HorizontalScrollView)pdpCarouselWidget.findViewById(R.id.bbmeat_pdp_scrollview);
        LinearLayout ll = (LinearLayout)pdpCarouselWidget.findViewById(R.id.bbmeat_pdp_carousel);

        JsonArray items = json.getAsJsonArray("items");

        for (JsonElement je : items) {
            JsonObject jo = je.getAsJsonObject();

            // Each child is built against the strip so that its layout params suit that container.
            // A null result is skipped and leaves no gap.
            View v = meat_activity.handleWidget(meat_activity, ll, jo);
            if (v != null) {
                ll.addView(v);
            }
        }

        // The background is set to white whatever the layout specifies.
        pdpCarouselWidget.setBackgroundColor(Color.WHITE);

        return pdpCarouselWidget;
    }
}
