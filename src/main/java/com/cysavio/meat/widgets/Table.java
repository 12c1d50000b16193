package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Displays a table of any render-able widgets.
 */
@Deprecated
public class Table extends WidgetHandler {
  @Override
  public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {

    /* 
     * This widget is "all children" and no "parent" functionality. The result will be 
     * a view that is a vertical linear layout whose children are the children of this widget.
     */
    LinearLayout table_widget = new LinearLayout(meat_activity);
    // The table stretches to the parent's width and takes the height of its stacked children.
    table_widget.setLayoutParams(new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    table_widget.setOrientation(LinearLayout.VERTICAL);
    
    // Handle Child Widgets
    if (json.has("items")) {
      JsonArray items = json.getAsJsonArray("items");

      // Children render in array order, and each child must be a JSON object.
      for (JsonElement je : items) {
        JsonObject jo = je.getAsJsonObject();
        View v = meat_activity.handleWidget(meat_activity, table_widget, jo);
        // A child that returns null from handleWidget is skipped, so unsupported widgets drop out
        // without breaking the table.
        if (v != null) {
          table_widget.addView(v);
        }
      }
    }
    
    table_widget.setBackgroundColor(Color.WHITE);
    return table_widget;
  }
}
