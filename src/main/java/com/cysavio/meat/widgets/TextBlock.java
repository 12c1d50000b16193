/*
 * Builds a text block with an optional title and body from JSON. Each part is shown only when its
 * key holds a non-empty string. Its text is HTML-unescaped, any leftover "&mdash;" becomes " - ",
 * and an optional alignment sets its gravity. Text colors change only when a "colors" object is
 * present, with black as the default passed for both.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class TextBlock extends WidgetHandler {
  @Override
  public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent,
                            JsonObject json) throws Exception {
    final LinearLayout textBlockWidget = (LinearLayout) meat_activity.getLayoutInflater()
        .inflate(R.layout.bbmeat_textblock_widget, parent, false);

    // Title
    final TextView title = (TextView) textBlockWidget.findViewById(R.id.bbmeat_textblock_title);
    if (json.has("title")) {
      String titleContent = json.get("title").getAsString();
      // An empty title hides the view with GONE, so it takes no space, the same as a missing key.
      if (titleContent != null && !titleContent.isEmpty()) {
        titleContent = StringEscapeUtils.unescapeHtml4(titleContent);
        // "&mdash;" is replaced after unescaping, so only text that still contains it, for example
        // from a double-escaped "&amp;mdash;", becomes " - ".
        titleContent = titleContent.replace("&mdash;", " - ");
        title.setText(titleContent);
        if (json.has("titleAlignment")) {
          // This cast requires the title to sit directly in a LinearLayout in the inflated layout.
          LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) title.getLayoutParams();
          String titleAlignment = json.get("titleAlignment").getAsString();
          // Matching is exact and case-sensitive, so "Center" or any other value leaves the
          // gravity as the layout set it.
          if (titleAlignment.equals("center")) {
            llp.gravity = Gravity.CENTER_HORIZONTAL;
          } else if (titleAlignment.equals("right")) {
            llp.gravity = Gravity.RIGHT;
          } else if (titleAlignment.equals("left")) {
            llp.gravity = Gravity.LEFT;
          }
        }
      } else {
        title.setVisibility(View.GONE);
      }
    } else {
      title.setVisibility(View.GONE);
    }

    // Body
    final TextView body = (TextView) textBlockWidget.findViewById(R.id.bbmeat_textblock_body);
    // The body goes through the same steps as the title, with its own "bodyAlignment" key.
    if (json.has("body")) {
      String bodyContent = json.get("body").getAsString();
      if (bodyContent != null && !bodyContent.isEmpty()) {
        bodyContent = StringEscapeUtils.unescapeHtml4(bodyContent);
        bodyContent = bodyContent.replace("&mdash;", " - ");
        body.setText(bodyContent);
        if (json.has("bodyAlignment")) {
          LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) body.getLayoutParams();
          String bodyAlignment = json.get("bodyAlignment").getAsString();
          if (bodyAlignment.equals("center")) {
            llp.gravity = Gravity.CENTER_HORIZONTAL;
          } else if (bodyAlignment.equals("right")) {
            llp.gravity = Gravity.RIGHT;
          } else if (bodyAlignment.equals("left")) {
            llp.gravity = Gravity.LEFT;
          }
        }
      } else {
        body.setVisibility(View.GONE);
      }
    } else {
      body.setVisibility(View.GONE);
    }

    if (json.has("colors")) {
      Map<String, JsonElement> pageColors = meat_activity.getPageColors();
      Map<String, Integer> globalColors = AppSession.getInstance(
          meat_activity.getApplication()).getGlobalColors();
      final JsonObject colors = json.getAsJsonObject("colors");

      int titleColor = retrieveColor(
          "title", Color.BLACK, pageColors, globalColors, colors);
      int bodyColor = retrieveColor(
          "body", Color.BLACK, pageColors, globalColors, colors);

      // Colors are set after the visibility choices, so a hidden title or body still gets its
      // color.
      title.setTextColor(titleColor);
      body.setTextColor(bodyColor);
    }

    return textBlockWidget;
  }
}
