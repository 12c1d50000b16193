/*
 * Builds exactly what Category builds for the same JSON; the override only forwards to it.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class ProductDetailRow extends Category {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        return super.prepareWidget(meat_activity, parent, json);
    }
}
