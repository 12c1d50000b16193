/*
 * Creates an empty FrameLayout that fills the parent's width and wraps its height; the JSON object
 * is never read.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class FrameLayoutWidget extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent, final JsonObject json) throws Exception {
        FrameLayout layout = new FrameLayout(meat_activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        return layout;
    }
}
