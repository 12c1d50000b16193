/*
 * Renders an account form with first name, last name, email and password fields filled from the
 * widget JSON, plus reset and update image buttons. Each value entry in the JSON seeds a field and
 * is kept in a member so that reset can restore it. Each id entry becomes the field's plain view
 * tag. A text watcher on every field copies its current text into the tag keyed
 * R.id.widget_data_value. Update posts the form to the account save endpoint through the session's
 * Volley queue and reports the result with a toast.
 */
package com.syleria.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.cysavio.meat.widgets.WidgetHandler;
import com.cysavio.toolkit.util.BBToastUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.syleria.R;

import java.util.HashMap;
import java.util.Map;

public class MyInformation extends WidgetHandler {

    /**
     * Values as first loaded from the JSON; each stays null when its value entry is absent, and
     * the reset button restores the fields from them.
     */
    private String mFirstName, mLastName, mEmail;
    
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup layout, JsonObject json) throws Exception {
        LinearLayout myInformation = (LinearLayout)LayoutInflater.from(meat_activity)
                .inflate(R.layout.account_info, layout, false);

        final EditText firstName = (EditText)myInformation.findViewById(R.id.first_name);
        final EditText lastName = (EditText)myInformation.findViewById(R.id.last_name);
        final EditText email = (EditText)myInformation.findViewById(R.id.email);
        final EditText password = (EditText)myInformation.findViewById(R.id.password);
        final BBImageView updateButton = (BBImageView)myInformation.findViewById(R.id.update);
        final BBImageView resetButton = (BBImageView)myInformation.findViewById(R.id.reset);
        
        // Expected shape: name holds first and last objects, each with optional value and id
        // strings; getAsJsonObject throws if an entry is present but not an object.
        if (json.has("name")) {
            JsonObject name = json.getAsJsonObject("name");
            if (name.has("first")) {
                JsonObject first = name.getAsJsonObject("first");
                if (first.has("value")) {
                    // getAsString throws if value is an object or array rather than a primitive.
                    this.mFirstName = first.get("value").getAsString();
                }
                if (first.has("id")) {
                    firstName.setTag(first.get("id").getAsString());
                }
            }
            if (name.has("last")) {
                JsonObject last = name.getAsJsonObject("last");
                if (last.has("value")) {
                    this.mLastName = last.get("value").getAsString();
                }
                if (last.has("id")) {
                    lastName.setTag(last.get("id").getAsString());
                }
            }
            // setText(null) shows an empty field, so a missing value leaves the field blank.
            firstName.setText(this.mFirstName);
            lastName.setText(this.mLastName);
        }
        
        if (json.has("email")) {
            JsonObject emailObject = json.getAsJsonObject("email");
            if (emailObject.has("value")) {
                this.mEmail = emailObject.get("value").getAsString();
            }
            if (emailObject.has("id")) {
                email.setTag(emailObject.get("id").getAsString());
            }
            email.setText(this.mEmail);
        }
        
        if (json.has("password")) {
            JsonObject passwordObject = json.getAsJsonObject("password");
            if (passwordObject.has("id")) {
                password.setTag(passwordObject.get("id").getAsString());
            }
            // The password is filled only here and is never kept in a member, so reset leaves it
            // as typed.
            if (passwordObject.has("value")) {
                password.setText(passwordObject.get("value").getAsString());
            }
        }
        
        // Both image sources come straight from the buttons' JSON elements and are requested at
        // high priority.
        resetButton.setUrl(json.get("resetButton"), Request.Priority.HIGH);
        updateButton.setUrl(json.get("updateButton"), Request.Priority.HIGH);
        
        // Watchers are added after the initial setText calls, so the data-value tags hold only
        // text the user has changed.
        firstName.addTextChangedListener(new FieldTextWatcher(firstName));
        lastName.addTextChangedListener(new FieldTextWatcher(lastName));
        email.addTextChangedListener(new FieldTextWatcher(email));
        password.addTextChangedListener(new FieldTextWatcher(password));
        
        resetButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                firstName.setText(mFirstName);
                lastName.setText(mLastName);
                email.setText(mEmail);
            }
        });
        
        // Only an action object nested under updateButton is processed; if updateButton or its
        // action is missing, this step is skipped.
        if (json.has("updateButton") && json.getAsJsonObject("updateButton").has("action")) {
            StandardWidgetsHandler.processAction(meat_activity, updateButton, json.getAsJsonObject("updateButton").getAsJsonObject("action"));
        }
        
        updateButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // Keys use bracket form, e.g. name[first]; all values but the password are
                // trimmed, so a blank field posts an empty string.
                Map<String, String> params = new HashMap<String, String>();
                // Reads the EditText contents directly, not the data-value tags that the watchers
                // keep.
                params.put("name[first]", firstName.getText().toString().trim());
                params.put("name[last]", lastName.getText().toString().trim());
                params.put("email", email.getText().toString().trim());
                params.put("password", password.getText().toString());
                
                String account_url = RequestHandler.addBaseUrl(meat_activity.getString(R.string.bbmeat_base_api_url), "/account/save");
                // Posts the form as POST parameters; the response body is parsed and logged, and a toast
                // reports the result.
                RequestHandler.BBRequest postRequest = new RequestHandler.BBRequest(Request.Method.POST, account_url, null, params,
                        new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                // A body that is valid JSON but not an object, such as an array,
                                // makes getAsJsonObject throw IllegalStateException, which the
                                // catch below turns into the failure toast.
                                try {
                                    // The body is decoded with the platform default charset; any
                                    // JSON object counts as success, whatever it contains.
                                    JsonObject responseJson = new JsonParser().parse(new String(response.data))
                                            .getAsJsonObject();
                                    BBLog.d("Account update result:" + responseJson.toString());
                                    // The toast text is fixed and does not reflect anything the
                                    // server returned.
                                    BBToastUtil.showLongToast(meat_activity, "Successfully updated account information!");
                                    
                                } catch(JsonParseException | IllegalStateException jpe) {
                                    BBLog.e("Something went wrong while updating account info - " + jpe.getMessage());
                                    BBToastUtil.showLongToast(meat_activity, "Sorry, we cannot update your account at this time!");
                                }
                            }

                        }, new Response.ErrorListener() {
                            // Network failures and error status codes arrive here instead of
                            // onResponse and show the same failure toast as an unparsable body.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                BBLog.e("Error while updating account info - " + error);
                                BBToastUtil.showLongToast(meat_activity, "Sorry, we cannot update your account at this time!");
                            }

                        }, Request.Priority.NORMAL);

                // The request goes on the app-wide queue from AppSession, so it outlives this
                // click handler.
                AppSession.getInstance(meat_activity).mRequestQueue.add(postRequest);
            }
        });
        
        return myInformation;
    }

    /**
     * Holds the field it watches and copies each finished edit into that field's
     * R.id.widget_data_value tag; the keyed tag is stored apart from the plain tag that holds the
     * JSON id.
     */
    private class FieldTextWatcher implements TextWatcher {
        
        private View view = null;
        
        public FieldTextWatcher(View view) {
            this.view = view;
        }
        
        @Override
        public void afterTextChanged(Editable text) {
            
            // Stores a String copy, because the Editable passed in keeps changing as the user
            // types.
            this.view.setTag(R.id.widget_data_value, text.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count,
                int after) {
            // NO-OP
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before,
                int count) {
            // NO-OP
        }
    }
}
