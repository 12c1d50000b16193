/*
 * Builds one store entry by taking the row view from Row and adding store content to it. The name
 * goes in the row's title at 18sp, each address line is added as black text to the row container,
 * and a distance label is inserted into the row wrapper. The caller receives the outer border view
 * returned by Row, not the wrapper.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.lang3.StringEscapeUtils;

public class StoreItem extends Row {

  @Override
  public View prepareWidget(
      BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {

    // Row builds the whole view tree, and the views below are found in it by id, so those ids must
    // exist in Row's layout.
    ViewGroup storeItemBorder = (ViewGroup) super
        .prepareWidget(meat_activity, parent, json);
    ViewGroup storeItemWidget = (ViewGroup) storeItemBorder
        .findViewById(R.id.bbmeat_row_wrapper);
    storeItemWidget.setBackgroundColor(Color.LTGRAY);

    ViewGroup container = (ViewGroup) storeItemWidget.findViewById(R.id.bbmeat_row_container);
    ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    TextView name = (TextView) storeItemWidget.findViewById(R.id.bbmeat_row_title); // This is the store name

    if (json.has("name")) {
      // The name may contain HTML entities, so it is unescaped before display, for example "&amp;"
      // becomes "&".
      name.setText(StringEscapeUtils.unescapeHtml4(json.get("name").getAsString()));
    }
    name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

    if (json.has("address")) {
      JsonArray address = json.getAsJsonArray("address");

      for (JsonElement je : address) {
        TextView addressElem = new TextView(meat_activity);
        ViewGroup.LayoutParams addressParam = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addressElem.setTextColor(Color.BLACK);
        addressElem.setText(je.getAsString());
        container.addView(addressElem, addressParam);
      }
    }

    if (json.has("distance")) {
      TextView distance = new TextView(meat_activity);
      distance.setText(json.get("distance").getAsString() + " " +
          meat_activity.getString(R.string.bbmeat_storeDistanceUnit));
      distance.setTextColor(Color.BLACK);
      ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      mlp.setMargins(0, 0, 15, 0);

      // Inserting at getChildCount() - 1 places the distance just before the wrapper's last child:
      // with three children it goes to index 2 and the former last child moves to index 3. The
      // right margin of 15 is in pixels.
      storeItemWidget.addView(distance, storeItemWidget.getChildCount() - 1, mlp);
    }
    return storeItemBorder;
  }
}
