package com.syleria.widgets;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.CartTotal;
import com.google.gson.JsonObject;
import com.syleria.MainApplication;

/**
 * Cart totals that also keep the tax, shipping and total amounts in MainApplication.CartData, where
 * transaction tracking reads them after an order.
 */
public class CustomCartTotal extends CartTotal {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        // The base widget is built first, so an exception there leaves CartData unchanged.
        View view = super.prepareWidget(meat_activity, parent, json);
        // These are static fields shared by the whole app; the CartTotal prepared last wins.
        MainApplication.CartData.tax = amount(json, "tax");
        MainApplication.CartData.shipping = amount(json, "shipping");
        MainApplication.CartData.total = amount(json, "total");
        return view;
    }

    /**
     * The number in json[key].value, e.g. "$1,234.50" gives 1234.5; a missing or empty value gives 0.
     */
    private static float amount(JsonObject json, String key) {
        // When json[key] is present it must be a JSON object, or getAsJsonObject throws.
        if (json.has(key) && json.getAsJsonObject(key).has("value")
                && !json.getAsJsonObject(key).get("value").isJsonNull()) {
            // Only digits and dots survive, so a value such as "Free" becomes empty and gives 0.
            String number = json.getAsJsonObject(key).get("value").getAsString().replaceAll("[^0-9.]", "");
            if (!TextUtils.isEmpty(number)) {
                return Float.parseFloat(number);
            }
        }
        return 0;
    }
}
