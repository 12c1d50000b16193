/*
 * Builds a labelled single-line text input from a JSON description and keeps the entered text in a
 * view tag so other code can read it. prepareWidget inflates a plain or password layout and fills
 * in the hint, text and label. It picks a background drawable from "asset" and the side-widget
 * keys, then sets up the keyboard action key, input type, return action, side widgets, background
 * colour and length limit. The inner IconEditText carries the JSON id and the widget_data_value
 * tag, which a TextWatcher refreshes on each edit. The outer group is returned to
 * WidgetHandler.handleWidget for the shared properties, and updateWidget later replaces the text
 * and, on a form page, the matching form field value.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.IconEditText;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class TextField extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        
        // isRounded drives both the label gravity and the choice of rounded background drawable;
        // it is true only when "asset" is exactly "TextFieldRounded", compared case-sensitively.
        boolean isRounded = false;
        int backgroundColor = Color.WHITE;
        
        ViewGroup textFieldWidget = null;
        
        // setup rounded background
        if (json.has("asset"))
            isRounded = (json.get("asset").getAsString().equals("TextFieldRounded"));
        
        // A "secure" value of true selects the password layout; when it is absent or false,
        // textFieldWidget stays null and the plain layout is inflated below, and the code after
        // looks up R.id.textfield and R.id.label in whichever layout was used.
        if (json.has("secure") && json.get("secure").getAsBoolean())
            textFieldWidget = (ViewGroup) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_textfield_password_widget, parent, false);
        
        if (textFieldWidget == null)
            textFieldWidget = (ViewGroup) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_textfield_widget, parent, false);
        
        // The inner field, not the returned group, gets the JSON id tag and a WeakReference to its
        // container under bbmeat_widget_pointer, so code holding the field can reach the group
        // without keeping it alive.
        final IconEditText textField = (IconEditText) textFieldWidget.findViewById(R.id.textfield);            
        
        // do the inheritted stuff
        processId(textField, json);
        
        // save the widget itself
        textField.setTag(R.id.bbmeat_widget_pointer , new WeakReference<ViewGroup>(textFieldWidget));

        // find the label component of the layout
        TextView label = (TextView) textFieldWidget.findViewById(R.id.label);
        
        if (json.has("placeholder"))
            textField.setHint(json.get("placeholder").getAsString());
        
        // The JSON value is HTML-unescaped before display, so "&amp;" shows as "&". The same text
        // is stored as the widget data value.
        if (json.has("value")) { // set the text field text if there is a value
            textField.setText(StringEscapeUtils.unescapeHtml4(json.get("value").getAsString()));
            textField.setTag(R.id.widget_data_value, StringEscapeUtils.unescapeHtml4(json.get("value").getAsString()));
        }
        
        // On a form page a stored form field with the same id overrides the JSON "value". Every
        // form in formMap is scanned, and each one holding a non-empty value for this id sets the
        // text, so when several forms hold it the last one iterated wins.
        if (json.has("id") && meat_activity instanceof FormPageActivity) {
            FormPageActivity fpa = (FormPageActivity) meat_activity;
            String fieldId = json.get("id").getAsString();
            
            for (Map.Entry<String, Form> entry : fpa.formMap.entrySet()) {
                Form f = entry.getValue();
                if (f.getFieldsMap().containsKey(fieldId)) {
                    FormField field = f.getFieldsMap().get(fieldId);
                    // unescapeHtml4 returns null for null, so a field with no value reaches the
                    // null check below instead of throwing, and the JSON value stays.
                    String fieldValue = StringEscapeUtils.unescapeHtml4(field.getValue());
                    
                    if (fieldValue != null && ! fieldValue.isEmpty()) {
                        textField.setText(fieldValue);
                        textField.setTag(R.id.widget_data_value, fieldValue);
                    }
                }//endif
            }//endforeach
        }//endif
        
        int labelGravity = 0;
        
        // The label shows only when "label" is present, not JSON null and not an empty string;
        // otherwise it is GONE and takes no space. Rounded fields centre the label text vertically
        // and underlined ones push it to the bottom.
        if (json.has("label") && ! json.get("label").isJsonNull() && ! json.get("label").getAsString().isEmpty()) { // if there's a label, add it to the layout          
            // set the label (text view) text
            label.setText(json.get("label").getAsString());

            if (isRounded) {
                labelGravity = Gravity.CENTER_VERTICAL;
            } else {
                labelGravity = Gravity.BOTTOM;
            }
            label.setGravity(labelGravity);
        } else { // Hide the label component if there's no label
            label.setVisibility(View.GONE);
        }
        
        // The drawable complements the side wrappers added later, which use rounded_tf_left and
        // rounded_tf_right: both side widgets give the centre piece, only a left one gives the
        // right piece, only a right one gives the left piece, and neither gives the full piece.
        if (isRounded) {
            if (json.has("leftWidget") && json.has("rightWidget")) {
                textField.setBackgroundResource(R.drawable.rounded_tf_center);
            } else if (json.has("leftWidget") && !json.has("rightWidget")) {
                textField.setBackgroundResource(R.drawable.rounded_tf_right);
            } else if (!json.has("leftWidget") && json.has("rightWidget")) {
                textField.setBackgroundResource(R.drawable.rounded_tf_left);
            } else {
                textField.setBackgroundResource(R.drawable.rounded_tf_full);
            }
        } else {
            textField.setBackgroundResource(R.drawable.underline_tf_full);
        }
        
        // Each later edit, including setText in updateWidget, copies the text into
        // widget_data_value. Text set earlier in this method happened before this listener
        // existed, which is why those steps set the tag by hand.
        textField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                textField.setTag(R.id.widget_data_value, s.toString());
            }
            
        });

        
        // set "return" button text              
        if (json.has("returnKey")) {
            // Matching ignores case. Go, Next, Search and Done map to their own IME actions and
            // the other listed keys fall back to GO, while an unknown key keeps the layout's IME
            // options. The two chains test different names, so at most one branch runs.
            String returnKey = json.get("returnKey").getAsString();
            
            if (returnKey.equalsIgnoreCase("go")){
                textField.setImeOptions(EditorInfo.IME_ACTION_GO);
            }
            else if (returnKey.equalsIgnoreCase("Google")){
                textField.setImeOptions(EditorInfo.IME_ACTION_GO);
            }
            else if (returnKey.equalsIgnoreCase("Join")){
                textField.setImeOptions(EditorInfo.IME_ACTION_GO);
            }
            else if (returnKey.equalsIgnoreCase("Next")){
                textField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            else if (returnKey.equalsIgnoreCase("Route")){
                textField.setImeOptions(EditorInfo.IME_ACTION_GO);
            }
            
            if (returnKey.equalsIgnoreCase("Search")){
                textField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            }
            else if (returnKey.equalsIgnoreCase("Yahoo")){
                textField.setImeOptions(EditorInfo.IME_ACTION_GO);
            }
            else if (returnKey.equalsIgnoreCase("Done")){
                textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            else if (returnKey.equalsIgnoreCase("EmergencyCall")){
                textField.setImeOptions(EditorInfo.IME_ACTION_GO);
            }
        }
        
        // set keyboard type                
        if (json.has("keyboard")){
            // An unrecognised keyboard name keeps the layout's input type; NumbersAndPunctuation
            // gets the same URI variation as URL, and ASCII and Twitter both become plain text.
            String keyboardType = json.get("keyboard").getAsString();
            
            if (keyboardType.equalsIgnoreCase("ASCII")){
                textField.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            else if (keyboardType.equalsIgnoreCase("NumbersAndPunctuation")){
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            }
            else if (keyboardType.equalsIgnoreCase("URL")){
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            }
            else if (keyboardType.equalsIgnoreCase("NumberPad")){
                textField.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            else if (keyboardType.equalsIgnoreCase("PhonePad")){
                textField.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            else if (keyboardType.equalsIgnoreCase("NamePhonePad")){
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            }
            else if (keyboardType.equalsIgnoreCase("EmailAddress")){
                textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
            else if (keyboardType.equalsIgnoreCase("DecimalPad")){
                textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            else if (keyboardType.equalsIgnoreCase("Twitter")){
                textField.setInputType(InputType.TYPE_CLASS_TEXT);
            }                    

            // A secure field keeps a password variation, so its text stays hidden whatever the keyboard.
            if (json.has("secure") && json.get("secure").getAsBoolean()) {
                int inputType = textField.getInputType();
                // For a number class the class and flags are kept and only the variation is
                // swapped, so DecimalPad's NUMBER | FLAG_DECIMAL becomes NUMBER | FLAG_DECIMAL |
                // NUMBER_VARIATION_PASSWORD; any other class, such as PHONE or email text, is
                // replaced with a plain text password.
                boolean isNumber = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
                textField.setInputType(isNumber ? (inputType & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }

        // run the return action when a keyboard action button is pressed
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only SEARCH, DONE, GO and SEND run the return action. NEXT, other actions and a
                // missing "returnAction" return false, so the framework's default handling, such
                // as moving focus for NEXT, still happens.
                boolean handled = false;
                switch(actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_GO:
                    case EditorInfo.IME_ACTION_SEND:
                        if (json.has("returnAction")) {
                            // The action is bound to a throwaway view by processAction and
                            // triggered through performClick, so the field itself gets no click
                            // handling from "returnAction".
                            View dummy = new View(meat_activity);
                            StandardWidgetsHandler.processAction(meat_activity, dummy, json.getAsJsonObject("returnAction"));
                            dummy.performClick();
                            handled = true;
                        }
                        break;
                    default:
                        break;
                }
                
                return handled;
            }
        });

        
        // add left and right supplemental widgets     
        if (json.has("leftWidget") || json.has("rightWidget")) {
            // Each side widget is built through the activity's widget dispatch and wrapped in a
            // full-height LinearLayout that centres it. The left wrapper is inserted at index 0,
            // ahead of every child of the inflated layout, and the right one is appended after the
            // last child.
            if (json.has("leftWidget")) {
                View leftTfWidget = meat_activity.handleWidget(meat_activity, textFieldWidget, json.get("leftWidget").getAsJsonObject());
                LinearLayout leftLl = new LinearLayout(meat_activity);
                leftLl.setGravity(Gravity.CENTER);
                leftLl.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                leftLl.setBackgroundResource(R.drawable.rounded_tf_left);
                leftLl.addView(leftTfWidget);
                textFieldWidget.addView(leftLl, 0);
            }
            
            if (json.has("rightWidget")) {
                View rightTfWidget = meat_activity.handleWidget(meat_activity, textFieldWidget, json.get("rightWidget").getAsJsonObject());
                LinearLayout rightLl = new LinearLayout(meat_activity);
                rightLl.setGravity(Gravity.CENTER);
                rightLl.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rightLl.setBackgroundResource(R.drawable.rounded_tf_right);
                rightLl.addView(rightTfWidget);
                textFieldWidget.addView(rightLl, textFieldWidget.getChildCount());
            }
        }
        
        // style the widget if necessary
        if (json.has("colors")) {

            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject jColors = json.getAsJsonObject("colors");
            
            // use the background color to override the widget default
            if (jColors.has("background")) { 
                backgroundColor = retrieveColor("background", backgroundColor, pageColors, globalColors, jColors);
            }
            
            // backgroundColor starts as white, so a "colors" object whose "background" is missing
            // or unresolvable still paints the outer group white; without "colors" the layout's
            // own background stays.
            textFieldWidget.setBackgroundColor(backgroundColor);
     
        }

        // limit the length of the text field
        int maxLength = -1;
        
        if (json.has("maxLength"))
            maxLength = json.get("maxLength").getAsInt();

        if (json.has("minLength"))
            json.get("minLength").getAsInt();
        
        // maxLength stays -1 when absent, meaning no filter; a value of 10 installs a LengthFilter
        // that stops input beyond 10 characters. setFilters replaces any filters the field already
        // had.
        if (maxLength != -1) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            textField.setFilters(filterArray);
        }
        
        return textFieldWidget;
    }

    /**
     * The JSON id is already on the inner field through processId in prepareWidget; this empty
     * override keeps setProperties from also tagging the returned outer group with it.
     */
    @Override
    public void setId(View view, JsonObject json) {
        // Don't use the default id processing for this widget
    }
    
    /**
     * Size is applied only when the JSON has "size"; otherwise the inflated layout params stay as
     * they are.
     */
    @Override
    public void setSize(BasePageActivity activity, View view, JsonObject json) {
        if (json.has("size")) {
            processSize(activity, view, json);
        }
    }
    
    @Override
    public void updateWidget(BasePageActivity activity, View widget, JsonElement jo) {
        if (jo.isJsonObject()) {
            JsonObject updateJson = jo.getAsJsonObject();
            if (updateJson.has("value")) {
                // The update may target the outer group or the field itself, so the field is
                // looked up by R.id.textfield unless the view already is an EditText. setText
                // fires the TextWatcher, which refreshes widget_data_value, and unlike
                // prepareWidget the value is used without HTML unescaping.
                EditText editText = widget instanceof EditText ? (EditText) widget : (EditText) widget.findViewById(R.id.textfield);
                if (editText != null) {
                    editText.setText(updateJson.get("value").getAsString());
                    // Also update the Form fieldsMap if this is a FormPageActivity
                    if (updateJson.has("id") && updateJson.has("formId") && activity instanceof FormPageActivity) {
                        Form form = ((FormPageActivity) activity).getFormFromMap(updateJson.get("formId").getAsString());
                        if (form != null && form.getFieldsMap().containsKey(updateJson.get("id").getAsString())) {
                            form.setFieldValue(updateJson.get("id").getAsString(), updateJson.get("value").getAsString());
                        }
                    }
                }
            }
        }
        
        // The base class then applies "action", "enabled" and "hidden" from the same JSON to the
        // view passed in, which may be the outer group.
        super.updateWidget(activity, widget, jo);
    }
}
