package com.syleria.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Labelled button in the slide-out drawer; the upper-cased "title" is its label and a tap runs the
 * widget's action through the inherited setAction.
 */
public class DrawerButton extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        // The cast requires the drawer_button layout to have a ViewGroup at its root.
        ViewGroup button = (ViewGroup) meat_activity.getLayoutInflater().inflate(R.layout.drawer_button, parent, false);
        // Without "title" the label keeps the layout's own text.
        if (json.has("title")) {
            TextView title = (TextView) button.findViewById(R.id.title);
            // Entities are decoded before upper-casing because entity names are case-sensitive:
            // "&eacute;" upper-cased first would become "&EACUTE;" and stay undecoded.
            title.setText(StringEscapeUtils.unescapeHtml4(json.get("title").getAsString()).toUpperCase());
        }
        return button;
    }
}
