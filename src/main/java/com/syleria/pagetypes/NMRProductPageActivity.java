/*
 * Product page that builds a widget whose JSON type is NMRSelect with a fresh NMRProductSelect,
 * and hands every other widget and all form responses to ProductPageActivity unchanged.
 */
package com.syleria.pagetypes;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.ProductPageActivity;
import com.google.gson.JsonObject;
import com.syleria.widgets.NMRProductSelect;

/**
 * Handler for NMR-specific ProductPage handling
 */
public class NMRProductPageActivity extends ProductPageActivity {

    @Override
    public View handleWidget(final BasePageActivity activity, final ViewGroup parent, final JsonObject json) throws Exception {
        // JSON with no type field takes the superclass path, as does any other type such as
        // "select".
        if(json.has("type") && json.get("type").getAsString().equals("NMRSelect")) {
            return (new NMRProductSelect()).handleWidget(activity, parent, json);
        } else {
            return super.handleWidget(activity, parent, json);
        }
    }

    @Override
    protected boolean processFormResponse(int result_code, String json_text, Bundle extras) {
        return super.processFormResponse(result_code, json_text, extras);
    }
}
