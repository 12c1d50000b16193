/*
 * Reuses the Checkbox widget's view, replaces its first child with an inflated switch, and keeps
 * the widget's data-value tag in step with the switch. When checked, the tag holds the JSON
 * "value"; when unchecked, it holds an empty string.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class Switch extends WidgetHandler {
  @Override
  public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
    ViewGroup switchWidget = (ViewGroup) HandlerRegistry.getWidgetHandler(
        "Checkbox").handleWidget(meat_activity, parent, json);
    //Remove the checkbox
    switchWidget.removeViewAt(0);
    final CompoundButton switchButton = (CompoundButton) meat_activity.getLayoutInflater()
        .inflate(R.layout.compatibility_switch, switchWidget, false);
    // Both "value" and "isChecked" must be present; a missing key makes get return null and the
    // next call throw.
    final String checkbox_data = json.get("value").getAsString();
    // The checked state is set before the listener is attached; the tag for it is the one the
    // Checkbox set on the shared root.
    switchButton.setChecked(json.get("isChecked").getAsBoolean());
    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          switchWidget.setTag(R.id.widget_data_value, checkbox_data);
        } else {
          switchWidget.setTag(R.id.widget_data_value, "");
        }
      }
    });
    // The switch is added as the last child, after whatever the Checkbox view kept.
    switchWidget.addView(switchButton);

    return switchWidget;
  }
}
