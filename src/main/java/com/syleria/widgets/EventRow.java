package com.syleria.widgets;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.MainApplication;
import com.syleria.R;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * One event of an event list: title and an image scaled to the screen width. A tap runs the action
 * and, like the event list in Collection, keeps a non-empty "banner_url" for EventBanner.
 */
public class EventRow extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        View row = meat_activity.getLayoutInflater().inflate(R.layout.event_row, parent, false);
        TextView title = (TextView) row.findViewById(R.id.title);
        ImageView image = (ImageView) row.findViewById(R.id.image);

        // Without "title" the layout's text stays.
        if (json.has("title")) {
            title.setText(StringEscapeUtils.unescapeHtml4(json.get("title").getAsString()));
        }

        // As in Collection.getProducts, the URL is the "src" of the second image entry.
        String imageKey = json.has("image") ? "image" : "imageSource";
        if (json.has(imageKey)) {
            // "image" is used when both keys exist. The array needs at least two entries,
            // otherwise get(1) throws IndexOutOfBoundsException.
            String url = json.getAsJsonArray(imageKey).get(1).getAsJsonObject().get("src").getAsString();
            Picasso.with(meat_activity).load(url).placeholder(R.drawable.event_placeholder)
                    .resize(meat_activity.getResources().getDisplayMetrics().widthPixels, 0).into(image);
        }
        return row;
    }

    @Override
    public void setAction(BasePageActivity activity, View view, final JsonObject json) {
        // The extra listener runs on every tap alongside the row's action. ActionTypeTest shows
        // that a row whose action is the string "none" still sets the banner.
        StandardWidgetsHandler.processAction(activity, view, json, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing or empty "banner_url" leaves the previous URL in place, so EventBanner
                // keeps showing the last event that had one.
                if (json.has("banner_url") && !TextUtils.isEmpty(json.get("banner_url").getAsString())) {
                    MainApplication.sBannerUrl = json.get("banner_url").getAsString();
                }
            }
        });
    }
}
