/*
 * Inflates a Pin It button and sets its description, image URL and target URL from the "action"
 * object of the widget JSON. Each setter runs only when its key is present. A null JSON, or an
 * "action" that is missing or is not an object, leaves the button as it was inflated.
 */
package com.syleria.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.pinterest.pinit.PinItButton;

public class PinterestButton extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity basePageActivity, ViewGroup viewGroup, JsonObject jsonObject) throws Exception {
        RelativeLayout buttonView = (RelativeLayout) basePageActivity.getLayoutInflater().inflate(R.layout.pinterest_button_widget, viewGroup, false);
        final PinItButton button = (PinItButton) buttonView.findViewById(R.id.pin_it);

        // The null check comes first, so jsonObject.has is never called on null, and isJsonObject
        // guards the getAsJsonObject call.
        if(jsonObject != null && jsonObject.has("action") && jsonObject.get("action").isJsonObject()) {
            final JsonObject actionObject = jsonObject.getAsJsonObject("action");

            if(actionObject.has("shareText")) {
                button.setDescription(actionObject.get("shareText").getAsString());
            }

            if(actionObject.has("shareThumb")) {
                button.setImageUrl(actionObject.get("shareThumb").getAsString());
            }

            // The key "urlSend" becomes the page URL of the pin.
            if(actionObject.has("urlSend")) {
                button.setUrl(actionObject.get("urlSend").getAsString());
            }
        }

        return buttonView;
    }
}
