/*
 * Builds a settings row with an optional title and a switch tied to the push notification setting.
 * The switch starts at the current enabled state, and each toggle turns push on or off.
 */
package com.syleria.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import org.apache.commons.lang3.StringEscapeUtils;

public class NotificationsRow extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity basePageActivity, ViewGroup viewGroup, JsonObject jsonObject) throws Exception {
        View view = basePageActivity.getLayoutInflater().inflate(R.layout.notifications_row, viewGroup, false);
        TextView notificationsTitle = (TextView) view.findViewById(R.id.notifications_title);
        Switch notificationsSwitch = (Switch) view.findViewById(R.id.notifications_switch);

        // Only a primitive title is used; a missing title or an object leaves the layout's own
        // text.
        if (jsonObject.has("title") && jsonObject.get("title").isJsonPrimitive()) {
            String titleText = jsonObject.get("title").getAsString();
            // The title may hold HTML entities, e.g. "&amp;" shows as "&".
            notificationsTitle.setText(StringEscapeUtils.unescapeHtml4(titleText));
        }

        final PushManager pushManager = PushManager.shared();
        final PushPreferences pushPreferences = pushManager.getPreferences();

        //initialize switch
        notificationsSwitch.setChecked(pushManager.getPreferences().isPushEnabled());

        // The listener is attached after setChecked above, so setting the initial state does not
        // enable or disable push.
        notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The state is checked first, so push is enabled or disabled only when it
                    // differs from the switch; pushPreferences is the object fetched once when the
                    // row was built.
                    if (!pushPreferences.isPushEnabled()) {
                        PushManager.enablePush();
                    }
                } else {
                    if (pushPreferences.isPushEnabled()) {
                        PushManager.disablePush();
                    }
                }
            }
        });

        return view;
    }


}
