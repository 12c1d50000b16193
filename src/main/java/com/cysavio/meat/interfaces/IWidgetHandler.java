/*
 * A widget handler builds a View from a JSON object inside a parent view, which may throw. It can
 * later update an existing widget from a JSON element.
 */
package com.cysavio.meat.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface IWidgetHandler {
    public View handleWidget(BasePageActivity pageActivity, ViewGroup parentView, JsonObject jsonObj) throws Exception;
    public void updateWidget(BasePageActivity pageActivity, View widget, JsonElement jsonElement);
}
