/*
 * Extends the text field widget with card brand detection. After the parent builds the field, a
 * text watcher tests each new text against four prefix patterns, shows the matching brand image at
 * the right end of the EditText and stores a two-letter brand code as widget data on the outer
 * view. The raw text goes into the EditText's own widget data tag. Initial text comes from the
 * JSON "value" and then from a matching form field; both are set after the watcher is attached, so
 * the brand is detected at once.
 */
package com.cysavio.meat.widgets;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysavio.meat.R;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Creates a credit card field using detection of card types.
 *
 */
public class CreditCardField extends TextField {
    /**
     * Loaded anew on each prepareWidget call and read by that call's watcher.
     */
    public Drawable   VISA_DRAWABLE;
    public Drawable   MASTER_DRAWABLE;
    public Drawable   AMERICAN_DRAWABLE;
    public Drawable   DISCOVER_DRAWABLE;

    /**
     * Each pattern anchors the whole text and accepts any digits after the prefix, so partial
     * input matches: "4" is already Visa and "51" MasterCard, while "5" or "6" alone match
     * nothing. Any space or dash makes every pattern fail, so "4111 1111" gets no brand.
     */
    public final static String    VISA_REGEX                                   = "^4[0-9]*$";
    public final static String    MASTERCARD_REGEX                             = "^5[1-5][0-9]*$";
    public final static String    AMERICANEXPRESS_REGEX                        = "^3[47][0-9]*$";
    public final static String    DISCOVER_REGEX                               = "^6(?:011|5)[0-9]*$";

    // Visa is 4, MasterCard is 51-55, AmEx is 34/37, Discover is 6011/65
    public final static Pattern   VISA_PATTERN                                 = Pattern
                                                                                    .compile(VISA_REGEX);
    public final static Pattern   MASTERCARD_PATTERN                           = Pattern
                                                                                    .compile(MASTERCARD_REGEX);
    public final static Pattern   AMERICANEXPRESS_PATTERN                      = Pattern
                                                                                    .compile(AMERICANEXPRESS_REGEX);
    public final static Pattern   DISCOVER_PATTERN                             = Pattern
                                                                                    .compile(DISCOVER_REGEX);
    
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent, final JsonObject json) throws Exception {
        // The parent builds the field first; the EditText lookup below depends on its layout
        // having R.id.textfield.
        final View creditCardFieldWidget = super.prepareWidget(meat_activity, parent, json);

        VISA_DRAWABLE = meat_activity.getResources().getDrawable(R.drawable.visa);
        MASTER_DRAWABLE = meat_activity.getResources().getDrawable(R.drawable.mastercard);
        AMERICAN_DRAWABLE = meat_activity.getResources().getDrawable(R.drawable.amex);
        DISCOVER_DRAWABLE = meat_activity.getResources().getDrawable(R.drawable.discover);

        // setCompoundDrawables draws with the drawable's current bounds, so each image is sized to
        // its intrinsic size up front.
        VISA_DRAWABLE.setBounds(0, 0, VISA_DRAWABLE.getIntrinsicWidth(), VISA_DRAWABLE.getIntrinsicHeight());
        MASTER_DRAWABLE.setBounds(0, 0, MASTER_DRAWABLE.getIntrinsicWidth(),MASTER_DRAWABLE.getIntrinsicHeight());
        AMERICAN_DRAWABLE.setBounds(0, 0, AMERICAN_DRAWABLE.getIntrinsicWidth(),AMERICAN_DRAWABLE.getIntrinsicHeight());
        DISCOVER_DRAWABLE.setBounds(0, 0, DISCOVER_DRAWABLE.getIntrinsicWidth(), DISCOVER_DRAWABLE.getIntrinsicHeight());
        
        final EditText creditField = (EditText)creditCardFieldWidget.findViewById(R.id.textfield);

        // processId is applied to the inner EditText, not to the outer view.
        processId(creditField,json);
        
        if (json.has("typeId")) {
            String value = json.get("typeId").getAsString();
            // typeId goes into the outer view's plain tag; the brand code uses the keyed
            // widget_data_value tag, so the two do not overwrite each other.
            creditCardFieldWidget.setTag(value);
        }
        
        // Starts without any brand image until text is entered.
        creditField.setCompoundDrawables(null, null, null, null);
        creditField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every change stores the raw text as the EditText's widget data, whatever
                        // brand matches.
                        creditField.setTag(R.id.widget_data_value, s.toString());
                        
                        // The four prefixes are disjoint, so at most one branch can match and
                        // their order does not change the result.
                        if (VISA_PATTERN.matcher(s.toString()).matches()){
                            // This call sets bounds itself; the other branches rely on the bounds
                            // set earlier in this method.
                            creditField.setCompoundDrawablesWithIntrinsicBounds(null, null, VISA_DRAWABLE, null);
                            // TODO: Why does this need to be set here, but the tag is set on the parent? (widgetData handling).
                            creditCardFieldWidget.setTag(R.id.widget_data_value, "VC");
                        }
                        else if(MASTERCARD_PATTERN.matcher(s.toString()).matches()){
                            creditField.setCompoundDrawables(null, null, MASTER_DRAWABLE, null);
                            creditCardFieldWidget.setTag(R.id.widget_data_value, "MC");
                        }
                        else if(AMERICANEXPRESS_PATTERN.matcher(s.toString()).matches()){
                            creditField.setCompoundDrawables(null, null, AMERICAN_DRAWABLE, null);
                            creditCardFieldWidget.setTag(R.id.widget_data_value, "AM");
                        }
                        else if(DISCOVER_PATTERN.matcher(s.toString()).matches()){
                            creditField.setCompoundDrawables(null, null, DISCOVER_DRAWABLE, null);
                            creditCardFieldWidget.setTag(R.id.widget_data_value, "DC");
                        }
                        else{
                            // No match clears the image and sets the brand code to an empty
                            // string.
                            creditField.setCompoundDrawables(null, null, null, null);
                            creditCardFieldWidget.setTag(R.id.widget_data_value, "");
                        }
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                });

        if (json.has("value")) {
            // Setting the text fires the watcher, so the brand image and codes are set
            // immediately.
            creditField.setText(json.get("value").getAsString());
        }
        
        // A form value overrides the JSON value. Every form is checked, so if several hold the id,
        // the last non-empty value in map iteration order stays; null or empty values leave the
        // text unchanged.
        if (json.has("id") && meat_activity instanceof FormPageActivity) {
            FormPageActivity fpa = (FormPageActivity)meat_activity;
            String id = json.get("id").getAsString();
            for (Map.Entry<String,  Form> entry : fpa.formMap.entrySet()) {
                Form form = entry.getValue();
                
                if (form.getFieldsMap().containsKey(id)) {
                    String value = form.getFieldsMap().get(id).getValue();
                    if (value != null && !value.isEmpty()) {
                        creditField.setText(value);
                    }
                }
            }
        }
        
        return creditCardFieldWidget;
    }
}
