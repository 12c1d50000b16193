/*
 * Inflates a list layout and fills it with options built by the "SelectItem" handler. Clicking an
 * option paints every option white and the clicked one light gray. A valid currentlySelectedIndex
 * is applied at build time by clicking that child with performClick.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SelectList extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {

        ViewGroup select_list_widget = (ViewGroup)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_select_list_widget, parent, false);

        // -1 means nothing is preselected.
        int currentlySelectedIndex = -1;
        if (json.has("currentlySelectedIndex")) {
            currentlySelectedIndex = json.get("currentlySelectedIndex").getAsInt();
        }

        if (json.has("title")) {

            ViewGroup.MarginLayoutParams llp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);

            TextView title = new TextView(meat_activity);
            title.setLayoutParams(llp);
            title.setText(json.get("title").getAsString());
        }

        LinearLayout list_items = (LinearLayout) select_list_widget.findViewById(R.id.list_items);

        if (json.has("items")) {

            // The number of JSON items; the highlight loop assumes each item added exactly one
            // child.
            final int childrenCount;

            JsonArray items = json.getAsJsonArray("items");
            childrenCount = items.size();

            for (JsonElement je : items) {

                JsonObject item = je.getAsJsonObject();

                IWidgetHandler selectitem_handler = HandlerRegistry.getWidgetHandler("SelectItem");

                View select_item = selectitem_handler.handleWidget(meat_activity, list_items, item);

                list_items.addView(select_item);

                select_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the first childrenCount children to white, then marks the clicked
                        // view.
                        for (int x = 0; x < childrenCount; x++) {
                            list_items.getChildAt(x).setBackgroundColor(Color.WHITE);
                        }
                        v.setBackgroundColor(Color.LTGRAY);
                    }
                });

            }

            
            // The bounds check skips out-of-range indices; for example, index 2 with 4 items
            // highlights the third option.
            if (currentlySelectedIndex > -1 && currentlySelectedIndex < childrenCount) {
                list_items.getChildAt(currentlySelectedIndex).performClick();
            }



        }


        return select_list_widget;
    }

}
