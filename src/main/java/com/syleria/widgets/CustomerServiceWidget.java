/*
 * Fills the customer-service layout from the widget's JSON: prepareWidget inflates it, then passes
 * each of the three text views to showText with its key, which either shows the HTML-unescaped
 * string or removes the line.
 */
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
 * Customer-service contact block: "title", then "phone" and "email", which the layout links to the
 * dialer and the mail app. An absent key hides its line.
 */
public class CustomerServiceWidget extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        // Not attached here: parent only supplies layout params, and the caller adds the returned
        // view.
        View view = meat_activity.getLayoutInflater().inflate(R.layout.customer_service_widget, parent, false);
        showText((TextView) view.findViewById(R.id.customer_service_widget_title), json, "title");
        showText((TextView) view.findViewById(R.id.customer_service_widget_phone), json, "phone");
        showText((TextView) view.findViewById(R.id.customer_service_widget_email), json, "email");
        return view;
    }

    private static void showText(TextView textView, JsonObject json, String key) {
        if (json.has(key)) {
            // unescapeHtml4 turns entities into characters, so "Mon&ndash;Fri" becomes "Mon–Fri";
            // a key holding JSON null passes has() and getAsString then throws.
            textView.setText(StringEscapeUtils.unescapeHtml4(json.get(key).getAsString()));
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
