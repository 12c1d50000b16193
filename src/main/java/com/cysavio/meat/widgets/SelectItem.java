/*
 * Builds one option as a clickable wrap-content LinearLayout that carries the option's value and
 * label as view tags. It contains either a nested widget described by "widget", or a TextView
 * showing the label. The label comes from "title" and falls back to "value"; a nested widget
 * without a size is given one first. Select and SelectList both create their options through this
 * handler.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SelectItem extends WidgetHandler {

    
    
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent,
            JsonObject json) throws Exception {

        LinearLayout selectItemWidget = new LinearLayout(meat_activity);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View select_item;

        // With neither "value" nor "title", the item has no data tags and the TextView gets null
        // text.
        if (json.has("value")) {
            selectItemWidget.setTag(R.id.widget_data_value, json.get("value").getAsString());
        }

        if (json.has("title")) {
            selectItemWidget.setTag(R.id.widget_data_label, json.get("title").getAsString());
        } else if (json.has("value")) {
            selectItemWidget.setTag(R.id.widget_data_label, json.get("value").getAsString());
        }

        if (json.has("widget") && json.get("widget").isJsonObject()) {

            JsonObject widget = json.get("widget").getAsJsonObject();
            int[] sizing;

            // Adds a "size" to the nested widget JSON in place: the item's own size if one is
            // given, otherwise width 62 and height 44.
            if (!widget.has("size")) {
                JsonObject sizeJson = new JsonObject();
                if (json.has("size")) {
                    sizing = calculateSize(meat_activity, json.get("size").getAsJsonObject());
                } else {
                    sizing = new int[] {62, 44};
                }
                sizeJson.addProperty("width", sizing[0]);
                sizeJson.addProperty("height", sizing[1]);
                widget.add("size", sizeJson);
            }

            // The activity dispatches the nested widget JSON to its handler, with the option
            // layout as the parent.
            select_item = meat_activity.handleWidget(meat_activity, selectItemWidget, widget);

        } else { // just make the view a textview

            TextView tv = new TextView(meat_activity);
            // Shows the label, the "title" or else the "value".
            tv.setText((String) selectItemWidget.getTag(R.id.widget_data_label));
            select_item = tv;

        }

        selectItemWidget.addView(select_item);
        selectItemWidget.setLayoutParams(llp);
        // Makes the whole option receive clicks, not just its child.
        selectItemWidget.setClickable(true);

        // Attaches the item's own didSelectAction; Select also calls processAction on this view
        // with its extra action.
        if (json.has("didSelectAction")) {
            StandardWidgetsHandler.processAction(meat_activity, selectItemWidget,
                    json.getAsJsonObject("didSelectAction"));
        }

        return selectItemWidget;
    }

    @Override
    public void updateWidget(BasePageActivity meat_activity, View select_widget, JsonElement update_json) {
        super.updateWidget(meat_activity, select_widget, update_json);
    }


}
