/*
 * Specialises Summary for the billing card. It names the two summary lines (card type and masked
 * number), maps card form field names to paths in the credit card JSON, and on update fills the
 * summary using the stored billing Form.
 */
package com.cysavio.meat.widgets;

import android.view.View;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PaymentSummary extends Summary {

    @Override
    protected ArrayList<ArrayList<String>> formContent(){
        ArrayList<ArrayList<String>> keys = new ArrayList<>();
        keys.add(new ArrayList<String>(Arrays.asList("com.billingsummary.CCTYPE")));
        keys.add(new ArrayList<String>(Arrays.asList("com.billingsummary.CCMASK")));
        return keys;
    };

    @Override
    protected HashMap<String, String> jsonFormMap() {
        HashMap<String, String> map = new HashMap<>();
        // Keys are form field names and values are dotted paths; for example, "cc[expire][month]"
        // reads "expire.month" from the card object.
        map.put("cc[type]", "type");
        map.put("cc[number]", "number");
        map.put("cc[expire][month]", "expire.month");
        map.put("cc[expire][year]", "expire.year");
        map.put("cc[cvv]", "cvv");
        return map;
    }

    @Override
    public void updateWidget(final BasePageActivity meat_activity, View widget, JsonElement je){
        boolean initialCreation = je.getAsJsonObject().has("type");
        JsonObject updateJson = je.getAsJsonObject();
        // An array under "creditCard" ends the update with nothing drawn.
        if ( (updateJson.has("creditCard")) && (updateJson.get("creditCard").isJsonArray()) ){
           return;
        }

        JsonObject creditCardObj = updateJson.getAsJsonObject("creditCard");
        // The Form is looked up by the key held in the widget's billing_summary_form tag, so that
        // tag must be set before any update arrives.
        Form billingForm = AppSession.getInstance(meat_activity.getApplication()).formMap.get(widget.getTag(R.id.billing_summary_form));
        HashMap<String, FormField> fieldMap = (HashMap<String, FormField>) billingForm.getFieldsMap();
        // Content is skipped only when the update has a "type" key but no "creditCard" object. For
        // example, {"type":"x"} adds nothing, while an update without "type" always reaches
        // addContent, even with a null card.
        if (!initialCreation || (initialCreation && creditCardObj != null)) {
            addContent(meat_activity, widget, fieldMap, creditCardObj);
        }
    }

}
