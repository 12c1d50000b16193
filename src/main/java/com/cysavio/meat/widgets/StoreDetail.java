/*
 * Builds a store detail view from a JSON object by inflating a layout and filling its name,
 * address and phone views from the "title", "address" and "phone" keys. Each address entry becomes
 * its own text view in the address container, colored through retrieveColor with gray as its
 * default. Title and phone colors are changed only when a "colors" object is present; otherwise
 * they keep the layout's colors.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class StoreDetail extends WidgetHandler {
  @Override
  public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent,
                            JsonObject json) throws Exception {
    final LinearLayout storeDetailWidget = (LinearLayout) meat_activity.getLayoutInflater()
        .inflate(R.layout.bbmeat_store_detail_widget, parent, false);

    TextView title = (TextView) storeDetailWidget.findViewById(R.id.bbmeat_storedetail_name);
    if (json.has("title")) {
      title.setText(json.get("title").getAsString());
    }
    // Address Lines
    if (json.has("address")) {
      JsonArray address = json.getAsJsonArray("address");
      Map<String, JsonElement> pageColors = meat_activity.getPageColors();
      Map<String, Integer> globalColors = AppSession.getInstance(
          meat_activity.getApplication()).getGlobalColors();
      JsonObject colors = json.getAsJsonObject("colors");

      // The color is resolved once before the loop, so every address line shares it.
      int addressColor = retrieveColor("address", Color.GRAY, pageColors, globalColors, colors);

      // Entries are added in array order, so ["12 Main St", "Springfield"] gives two text views,
      // the street first.
      for (JsonElement je : address) {
        TextView addressElem = new TextView(meat_activity);
        ViewGroup.LayoutParams addressParam = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        addressElem.setTextColor(addressColor);
        // getAsString needs each entry to be a string or other primitive; a nested object entry
        // throws.
        addressElem.setText(je.getAsString());
        ViewGroup container = (ViewGroup) storeDetailWidget.findViewById(R.id.address_container);
        container.addView(addressElem, addressParam);
      }
    }
    // Hours of Operation
    if (json.has("hours")) {
    }
    // Phone Number
    TextView phone = (TextView) storeDetailWidget.findViewById(R.id.phone);
    // The phone view is looked up even without a "phone" key, so the color block below can still
    // set its color.
    if (json.has("phone")) {
      phone.setText(json.get("phone").getAsString());
    }
    // Distance
    if (json.has("distance")) {
    }

    if (json.has("colors")) {
      Map<String, JsonElement> pageColors = meat_activity.getPageColors();
      Map<String, Integer> globalColors = AppSession.getInstance(
          meat_activity.getApplication()).getGlobalColors();
      final JsonObject colors = json.getAsJsonObject("colors");

      // Black is the default passed for the title and gray for the phone.
      int titleColor = retrieveColor("title", Color.BLACK, pageColors, globalColors, colors);
      int phoneColor = retrieveColor("phone", Color.GRAY, pageColors, globalColors, colors);

      title.setTextColor(titleColor);
      phone.setTextColor(phoneColor);
    }

    return storeDetailWidget;
  }
}
