/*
 * Builds a checkbox row whose checked state stores the item's value as a view tag and runs one of
 * two JSON actions. Each action is held by a View that is never shown and is fired with
 * performClick. This happens on user changes, and once after the page is built for the initial
 * state. An optional nested widget is built through HandlerRegistry and placed in the row's inner
 * container.
 */
package com.cysavio.meat.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class Checkbox extends WidgetHandler {
  @Override
  public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, JsonObject json)
      throws Exception {
    LinearLayout checkboxWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_checkbox_widget, parent, false);

    // place checkbox and details
    final CheckBox checkBox = (CheckBox) checkboxWidget.findViewById(R.id.bbmeat_checkbox);

    if(json.has("checkedImageSource") && json.has("uncheckedImageSource")) {

    }

    // These views are never added to the layout; they only carry an action. When the action key is
    // absent, performClick on them runs no action.
    final View checkAction = new View(meat_activity);
    if(json.has("onCheckAction")) {
      StandardWidgetsHandler.processAction(meat_activity, checkAction, json.get("onCheckAction").getAsJsonObject());
    }

    final View unCheckAction = new View(meat_activity);
    if(json.has("unCheckAction")) {
      StandardWidgetsHandler.processAction(meat_activity, unCheckAction, json.get("unCheckAction").getAsJsonObject());
    }

    // The value key is required: without it, get returns null and getAsString throws.
    final String checkbox_data = json.get("value").getAsString();

    boolean isChecked = false;
    if (json.has("isChecked")) {
      isChecked = json.get("isChecked").getAsBoolean();
    }

    // The initial state is set before the listener is attached, so its action runs only once,
    // when the page is built.
    checkBox.setChecked(isChecked);

    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // On every toggle, the keyboard is hidden first, but only when the page layout exists.
        InputMethodManager imm = (InputMethodManager) meat_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (meat_activity.getPageLayout() != null) {
          imm.hideSoftInputFromWindow(meat_activity.getPageLayout().getWindowToken(), 0);
        }

        // The tag holds the value while the box is checked and holds an empty string after it is
        // unchecked.
        if (checked) {
          checkboxWidget.setTag(R.id.widget_data_value, checkbox_data);
          checkAction.performClick();
        } else {
          checkboxWidget.setTag(R.id.widget_data_value, "");
          unCheckAction.performClick();
        }
      }
    });

    // Run the action matching the initial state once the page is built.
    if (isChecked) {
      checkboxWidget.setTag(R.id.widget_data_value, checkbox_data);
      meat_activity.addOnPageBuiltEvent(checkAction);
    } else {

      // A box that starts unchecked leaves the tag unset rather than storing an empty string.
      meat_activity.addOnPageBuiltEvent(unCheckAction);
    }

    LinearLayout widget = (LinearLayout) checkboxWidget.findViewById(R.id.bbmeat_widget);

    if(json.has("widget")) {
      // The nested widget is built with the outer parent and then added to the inner container.
      widget.addView(HandlerRegistry.handleWidget(meat_activity, parent, json.getAsJsonObject("widget")));
    }

    widget.setGravity(Gravity.CENTER_VERTICAL);
    return checkboxWidget;
  }
}
