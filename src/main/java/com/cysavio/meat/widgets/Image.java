/*
 * Builds an image widget whose picture BBImageView loads from the widget JSON, and lets later
 * updates swap the image source on the same view.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Image extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        final BBImageView image = (BBImageView)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_image_widget, parent, false);

        Request.Priority priority = MeatUtils.priorityFromJson(json);
        // Requests default to LOW priority when the JSON names none.
        if (priority == null) {
            priority = Request.Priority.LOW;
        }

        image.setUrl(json, priority);
        return image;
    }

    @Override
    public void updateWidget(BasePageActivity activity, View widget, JsonElement update) {
        // Updates aimed at any other view type are ignored without error.
        if (widget instanceof BBImageView) {
            BBImageView img = (BBImageView) widget;
            img.setUrl(update);
        }
    }
}
