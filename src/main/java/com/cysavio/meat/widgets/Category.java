/*
 * Builds a category entry in one of two layouts, chosen by the asset key. The default CategoryItem
 * path reuses Row's prepareWidget and adds a remote icon. The CategoryItemCell path inflates its
 * own cell with an icon, an HTML-unescaped title, and optional normal or selected colors. The
 * static assets map holds the only asset names this method can resolve.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class Category extends Row {

  private static final Map<String, Integer> assets;

  static {
    Map<String,Integer> map = new HashMap<String, Integer>();
    map.put("CategoryItem", R.layout.bbmeat_row_widget);
    map.put("CategoryItemCell", R.layout.bbmeat_category_cell_widget);
    assets = Collections.unmodifiableMap(map);
  }

  @Override
  public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, final JsonObject json)
      throws Exception {
    // Without an asset key, the row layout is used. A name missing from the map returns null, and
    // unboxing that to int throws a NullPointerException.
    int asset = assets.get(json.has("asset") ? json.get("asset").getAsString() : "CategoryItem");

    View categoryWidget;

    if (asset == R.layout.bbmeat_row_widget) {
      categoryWidget = super.prepareWidget(meat_activity, parent, json);
    }
    else {
      categoryWidget = null;
    }


    if (categoryWidget != null) {
      ViewGroup productItemContainer =
          (ViewGroup) meat_activity.getLayoutInflater().inflate(asset, parent, false);

      ViewGroup group =
          (ViewGroup) productItemContainer.findViewById(R.id.product_item_container);


      // The icon goes into the row's own icon view and is made visible. It loads at the JSON
      // priority, or at LOW when none is given.
      if (json.has("icon")) {
        BBImageView icon = (BBImageView) categoryWidget.findViewById(R.id.bbmeat_row_icon);
        Request.Priority priority = MeatUtils.priorityFromJson(json);
        if (priority == null) {
          priority = Request.Priority.LOW;
        }
        icon.setUrl(json, priority);
        icon.setVisibility(View.VISIBLE);
      }
    }
    else {
      categoryWidget = meat_activity.getLayoutInflater().inflate(asset, parent, false);

      final BBImageView icon = (BBImageView) categoryWidget.findViewById(R.id.icon);
      // Visibility is set right away, while the URL is set later from a task posted to the UI
      // thread.
      if (json.has("icon")) {
        // Set the image URL on the UI thread.
        meat_activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            icon.setUrl(json);
          }
        });
        icon.setVisibility(View.VISIBLE);
      }

      TextView title = (TextView) categoryWidget.findViewById(R.id.title);
      if (json.has("title")) {
        title.setText(StringEscapeUtils.unescapeHtml4(json.get("title").getAsString()));
      }

      if (json.has("colors")) {
        Map<String, JsonElement> pageColors = meat_activity.getPageColors();
        Map<String, Integer> globalColors =
            AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
        JsonObject colors = json.getAsJsonObject("colors");
        // Default color attributes
        int titleColor = retrieveColor("title", Color.BLACK, pageColors, globalColors, colors);
        // Selected colors default to the normal ones. With only title and background given, a
        // selected cell looks the same as an unselected one.
        int selectedTitleColor =
            retrieveColor("selectedTitle", titleColor, pageColors, globalColors, colors);

        int bgColor = retrieveColor("background", Color.WHITE, pageColors, globalColors, colors);
        int selectedBgColor =
            retrieveColor("selectedBackground", bgColor, pageColors, globalColors, colors);

        // isSelected must be present and true for the selected colors to be used. None of these
        // colors apply unless a colors object exists.
        if (json.has("isSelected") && json.get("isSelected").getAsBoolean()) {
          title.setTextColor(selectedTitleColor);
          categoryWidget.setBackgroundColor(selectedBgColor);
        } else {
          title.setTextColor(titleColor);
          categoryWidget.setBackgroundColor(bgColor);
        }
      }
    }

    return categoryWidget;
  }
}
