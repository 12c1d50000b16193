package com.cysavio.meat.pagetypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cysavio.meat.ActionType;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.R;
import com.cysavio.meat.RequestHandler;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.interfaces.IValidation;
import com.cysavio.meat.interfaces.IWidgetHandler;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.model.Page;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * Provides an extensible container for handling sending Form requests to the server
 * as well as updating their values.
 * Extend this class when you need this functionality.
 */

public class FormPageActivity extends BasePageActivity implements View.OnClickListener, IWidgetHandler, RequestHandler.ResponseHandler {

    /**Map of Forms associated with this Activity*/
    public final Map<String, Form> formMap = Collections.synchronizedMap(new HashMap<String, Form>());

    /**The ID of the latest Form*/
    public String latestFormId;

    /**Determines if a Form has passed validation.*/
    public static boolean SUCCESSFUL_VALIDATION = true;

    /**
     * Adds a collection of Forms to the current page's Form map.
     * <p>
     * Calls {@link #addFormToMap(Form form)} on each Form in a collection of Forms.
     *
     * @param forms the list of Forms to be added to the page
     */
    void addForms(List<Form> forms) {
        // A null list is skipped, so a page without forms adds nothing and leaves earlier entries
        // in place.
        if(forms != null) {
            for(Form form : forms)
                addFormToMap(form);
        }
    }

    /**
     * Updates a Form's field values in the Form map using those its widgets currently hold.
     *
     * @param form_id the ID of the Form in the Form map to be updated
     */
    public void updateFormValues(String form_id) {
        // Widgets are located by a tag equal to the field id, so a field with no matching view
        // keeps its stored value.
        Form form = getFormFromMap(form_id);
        //TODO replace null checking with save instance state behavior
        if (form != null) {
            // The fields are rebuilt into a new list and set back on the form, keeping their
            // original order.
            List<FormField> fieldList = new ArrayList<FormField>(form.getFields().size());

            for (FormField ff : form.getFields()) {
                String field_val = null;
                View v = pageLayout.findViewWithTag(ff.getId());
                if (v != null) {
                    // The stored widget value is converted with toString(), so any tag type ends
                    // up as its string form; a null tag leaves the field untouched.
                    if (v.getTag(R.id.widget_data_value) != null)
                        field_val =  v.getTag(R.id.widget_data_value).toString();
                    else
                        field_val = (String)v.getTag(R.id.widget_data_value);
                }

                // A null widget value never clears an existing value; it only skips the update.
                if (field_val != null)
                    ff.setValue(field_val);
                fieldList.add(ff);
            }

            form.setFields(fieldList);
        }
    }

   /**
    * Sends a Form to the source address associated with it and handles its response.
    * <p>
    * This method uses {@link RequestHandler} to handle the server transaction. Values are specified in
    * the Form XML and the Values Bundle does not need to be specified.
    *
    * @param form_id the ID of the Form that will be submitted to the server
    * @param values a Bundle of question/response value pairs to send to the server
    */
    public void handleFormSubmit(String form_id, Bundle values) {
        handleFormSubmit(form_id, values, null);
    }

    /**
     * Sends a Form to the source address associated with it and handles its response.
     * <p>
     * This method uses {@link RequestHandler} to handle the server transaction. Values are specified in
     * the Form XML and the Values Bundle does not need to be specified.
     *
     * @param form the Form that will be submitted to the server
     * @param values a Bundle of question/response value pairs to send to the server
     */
    public void handleFormSubmit(Form form, Bundle values) {
        handleFormSubmit(form, values, null);
    }

    /**
     * Sends a Form to the server and handles its response.
     * <p>
     * This method uses {@link RequestHandler} to handle the server transaction. All
     * parameters are explicitly specified during this method call.
     *
     * @param form_id the ID of the Form that will be submitted to the server
     * @param values a Bundle of question / response value pairs to send to the server
     * @param variation the name of the Form variation to apply, or null
     */
    public void handleFormSubmit(String form_id, Bundle values, String variation) {
        handleFormSubmit(getFormFromMap(form_id), values, variation);
    }

    /**
     * Sends the given Form to the server.
     *
     * @param form the Form that will be submitted to the server
     * @param values a Bundle of question/response value pairs to send to the server
     * @param variation the name of the Form variation to apply, or null
     */
    public void handleFormSubmit(Form form, Bundle values, String variation) {
        // Request parameters for a non-UPDATE submit are packed into this bundle; it stays empty
        // for UPDATE forms.
        Bundle req_data = new Bundle();

        // Only fields that pass validation are added here, so on failure this list is shorter than
        // the form's field list.
        List<FormField> fieldList = new ArrayList<FormField>(form.getFields().size());

        for (FormField ff : form.getFields()) {
            String field_val = null;
            View v = pageLayout.findViewWithTag(ff.getId());

            // Check for widget visibility
            boolean isVisible = false;
            // A field whose view is missing or not VISIBLE is neither read nor validated.
            if (v != null && v.getVisibility() == View.VISIBLE)
                isVisible = true;

            // Check for parent visibility
            boolean isParentVisible;
            // The widget may carry a weak pointer to its parent container; if it is absent or
            // already cleared, the parent counts as visible.
            WeakReference<View> ref = v != null ? (WeakReference<View>) v.getTag(R.id.bbmeat_widget_pointer) : null;
            View parent = ref != null ? ref.get() : null;
            isParentVisible = parent != null ? parent.getVisibility() == View.VISIBLE : true;

            // Load value from visible widgets only
            if (isVisible && isParentVisible) {
                // Values are read only from widgets that are visible and whose parent is visible
                // too, so hidden widgets keep their earlier value.
                if (v.getTag(R.id.widget_data_value) != null)
                    field_val =  v.getTag(R.id.widget_data_value).toString();
                else
                    field_val = (String)v.getTag(R.id.widget_data_value);
            }

            // Only EditText widgets are validated, because errors are shown through setError on
            // the text field.
            if (isVisible && isParentVisible && v instanceof EditText) {
                //TODO Replace with validation from Form's field

                EditText et = (EditText) v;

                // Fields that fail validation are left out of the submitted field list
                if (ff.isRequired() && (ff.getValue() == null || ff.getValue().isEmpty())
                        && (field_val == null || field_val.isEmpty())) {
                    // This flag is static and shared across every instance, so a failure here
                    // affects later submits until it is reset below.
                    SUCCESSFUL_VALIDATION = false;
                    et.setError("This field is required.");
                    continue;
                }
                else if (ff.getMinLength() != -1 && field_val != null && field_val.length() < ff.getMinLength() ) {
                    et.setError("Must be at least " + ff.getMinLength() + " characters long.");
                    SUCCESSFUL_VALIDATION = false;
                    continue;
                }
                else if (ff.getValidationMethod() != null) {
                    // Validators are looked up by name in the registry; an unknown name skips
                    // custom validation for this field.
                    IValidation validator = HandlerRegistry.getValidationMethod(ff.getValidationMethod());
                    if (validator != null) {
                        IValidation.Validation validation = validator.validate(field_val);
                        if (!validation.isValid()) {
                            // Without a response message from the validator, the generic text
                            // "Error" is shown.
                            et.setError(validation.getResponse() != null?validation.getResponse():"Error");
                            SUCCESSFUL_VALIDATION = false;
                            continue;
                        } else {
                            et.setError(null);
                        }
                    }

                } else {
                    // A field that passes validation has any earlier error cleared, so stale
                    // messages do not stay on screen.
                    if (et.getError() != null)
                        et.setError(null);
                }
            }

            // Always set FormField value
            if (field_val != null)
                ff.setValue(field_val);

            // A caller-supplied value for the same id takes priority over the widget value and is
            // written into the field.
            if (values != null && values.containsKey(ff.getId()))
                ff.setValue(values.getString(ff.getId()));

            // The final field value is copied back into the caller's bundle, so that bundle
            // becomes the request parameters.
            if (values != null)
                values.putString(ff.getId(), ff.getValue());

            fieldList.add(ff);
        }

        // On failure nothing is sent; queued actions other than form submits are removed from the
        // shared action queue.
        if (SUCCESSFUL_VALIDATION == false) {
            Iterator<Bundle> queueIterator = actionQueue.iterator();
            while (queueIterator.hasNext()) {
                Bundle actionBundle = queueIterator.next();
                ActionType at = (ActionType)actionBundle.getSerializable("com.cysavio.meat.ACTION_TYPE");
                if (at != ActionType.SUBMIT && at != ActionType.FORM) {
                    queueIterator.remove();
                }
            }
            // The flag is only reset to true once the queue is empty, and the toast is only shown
            // then.
            if (actionQueue.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please go back and fix the errors in your form.", Toast.LENGTH_SHORT).show();
                SUCCESSFUL_VALIDATION = true;
            }
        }
        else {
            // The login shortcut is active only when both debug resource flags are true.
            if(getResources().getBoolean(R.bool.bbmeat_debug) && getResources().getBoolean(R.bool.bbmeat_enable_login_shortcut)) {
                // The value "tt" in logonId swaps in the test credentials from resources.
                if (values != null && form.getFieldsMap().containsKey("logonId") && form.getFieldsMap().get("logonId").getValue().equals("tt")) {
                    // This is a test account post
                    values.putString("logonId", getString(R.string.test_account));
                    values.putString("logonPassword", getString(R.string.test_pw));
                }
            }

            String formAction = form.getAction();
            String formMethod = form.getMethod();
            // The success action is stored as JSON text on the form and parsed for each submit;
            // an empty string counts as no action, and malformed text throws here.
            JsonObject formSuccessAction = ((form.getSuccessAction() != null && ! form.getSuccessAction().isEmpty()) ? new JsonParser().parse(form.getSuccessAction()).getAsJsonObject() : null);

            // A variation can override method, action and successAction; keys it does not define
            // keep the form's own values.
            if (variation != null && form.getVariations() != null) {
                JsonObject formVariations = new JsonParser().parse(form.getVariations()).getAsJsonObject();
                if (formVariations.has(variation)) {
                    JsonObject variationJson = formVariations.getAsJsonObject(variation);
                    if (variationJson.has("method")) formMethod = variationJson.get("method").getAsString();
                    if (variationJson.has("action")) formAction = variationJson.get("action").getAsString();
                    if (variationJson.has("successAction")) formSuccessAction = variationJson.getAsJsonObject("successAction");
                }
            }

            // UPDATE forms are applied locally through updateForm and never reach the server.
            if(formMethod.equalsIgnoreCase("UPDATE")) {
                form.setFields(fieldList);
                updateForm(form);

                if (formSuccessAction != null) {
                    // The action is bound to a throwaway view, then triggered by clicking it. This
                    // reuses the standard click handling of widget actions.
                    View v = new View(this);
                    // This flag marks the page as already held in the session.
                    formSuccessAction.addProperty("com.brandinbrand.meat.PAGE_IN_SESSION", true);
                    StandardWidgetsHandler.processAction(this, v, formSuccessAction);
                    v.performClick();
                }
            }
            else {
                // The request type FORM sends the response back to processFormResponse through
                // handleServerResponse.
                req_data.putSerializable("com.cysavio.meat.REQUEST_TYPE", RequestHandler.RequestType.FORM);
                req_data.putSerializable("com.cysavio.meat.EXTRA_HTTP_VERB", formMethod);
                // The form id and variation travel in the extras so the response can find the form
                // and apply the same variation.
                req_data.putSerializable("com.brandinbrand.meat.FORM_ID", form.getId());
                req_data.putParcelable("com.cysavio.meat.EXTRA_PARAMS", values);
                req_data.putString("com.brandinbrand.meat.FORM_VARIATION", variation);
                RequestHandler.sendServerRequest(this, this, formAction, req_data);
            }
        }
    }

    /**
     * Updates a given Form using new field values.
     * <p>
     * New FormField values are passed into an existing FormField in the Form's collection
     * of FormFields.
     *
     * @param form the Form to be updated in the Form map
     */
    public void updateForm(Form form) {

        // The form's action string is used as the key of the form to update in the session map.
        String form_id = form.getAction();
        Form formToUpdate = AppSession.getInstance(getApplication()).formMap.get(form_id);

        if (formToUpdate != null) {
            Map<String, FormField> updateFields = formToUpdate.getFieldsMap();
            for (FormField ff : form.getFields()) {
                if (updateFields.containsKey(ff.getId())) {
                    // Each matching field is replaced by a new FormField. Only value, id, index
                    // and required are copied; other attributes are not carried over.
                    FormField newff = new FormField();
                    newff.setValue(ff.getValue());
                    newff.setId(ff.getId());
                    newff.setIndex(ff.getIndex());
                    newff.setRequired(ff.isRequired());
                    // Fields of the incoming form that the target does not define are ignored.
                    updateFields.put(ff.getId(), newff);
                }
            }

            formToUpdate.setFields(updateFields);
            // The updated form is written to both the session map and this activity's map under
            // the action key.
            addFormToMap(form_id, formToUpdate);
        }
        else {
            // An update aimed at an unknown key is logged and dropped.
            BBLog.e("Got a form update action, but this page has no such form defined: " + form_id);
        }
    }

    /**
     * Handles a Form submission based on what return code is given.
     *
     * @param result_code the return code
     * @param json_text the JSON text that is being processed
     * @param extras a Bundle of extras associated with the call
     * @return true if processing was successful, false if not
     */
    protected boolean processFormResponse(int result_code, String json_text, Bundle extras) {
        // A missing form id becomes an empty string, and the lookup then usually finds no form.
        String form_id = extras.containsKey("com.brandinbrand.meat.FORM_ID")?extras.getString("com.brandinbrand.meat.FORM_ID"):"";
        Form form = getFormFromMap(form_id);
        // Only JSON responses are checked for a page override. A parse failure is logged and
        // handling falls through to the form actions.
        if(extras.getString("com.cysavio.meat.CONTENT_TYPE").contains("application/json")) {
            //try and parse the response as a page definition response
            try {
                JsonObject jobj = new JsonParser().parse(json_text).getAsJsonObject();
                // A pageOverrideAction takes priority over the form's success and error actions.
                if (jobj.has("pageOverrideAction")) {
                    processPageOverrideAction(json_text);
                    return true;
                }
            } catch(JsonSyntaxException e) {
                BBLog.e("Could not parse json response of the form "+
                        "submit: FormPageActivity.processFormResponse()");
                e.printStackTrace();
            }
        }
        if (form != null) {
            // An empty action string counts as no action.
            JsonObject formSuccessAction = ((form.getSuccessAction() != null && ! form.getSuccessAction().isEmpty()) ? new JsonParser().parse(form.getSuccessAction()).getAsJsonObject() : null);
            JsonObject formErrorAction = ((form.getErrorAction() != null && ! form.getErrorAction().isEmpty()) ? new JsonParser().parse(form.getErrorAction()).getAsJsonObject() : null);
            // The variation sent with the request is read back so the response uses the same
            // overrides as the submit.
            String variation = extras.containsKey("com.brandinbrand.meat.FORM_VARIATION")?extras.getString("com.brandinbrand.meat.FORM_VARIATION"):null;

            if (variation != null && form.getVariations() != null) {
                JsonObject formVariations = new JsonParser().parse(form.getVariations()).getAsJsonObject();
                if (formVariations.has(variation)) {
                    JsonObject variationJson = formVariations.getAsJsonObject(variation);
                    if (variationJson.has("successAction")) formSuccessAction = variationJson.getAsJsonObject("successAction");
                    if (variationJson.has("errorAction")) formErrorAction = variationJson.getAsJsonObject("errorAction");
                }
            }

            // Only a code of exactly 200 counts as success; every other code goes to the error
            // action.
            if (result_code == 200) {
                if (formSuccessAction != null) {
                    // The raw response is stored as the session page before the action runs, so
                    // that action can render it.
                    appSession.page = json_text;
                    View v = new View(this);
                    formSuccessAction.addProperty("com.brandinbrand.meat.PAGE_IN_SESSION", true);
                    StandardWidgetsHandler.processAction(this, v, formSuccessAction);
                    v.performClick();
                    return true;
                }
            }
            else {
                if (formErrorAction != null) {
                    appSession.page = json_text;
                    View v = new View(this);
                    formErrorAction.addProperty("com.brandinbrand.meat.PAGE_IN_SESSION", true);
                    StandardWidgetsHandler.processAction(this, v, formErrorAction);
                    v.performClick();
                    return true;
                }
            }
        }

        //We weren't able to process this internally, send it back to the base impl.
        return false;
    }

    /**
     * Adds Form data to a Form and then calls
     * {@link BasePageActivity#handleWidgetEvent(Bundle event_data)}.
     * <p>
     * This method also hides the input keyboard used to submit the Form.
     *
     * @param event_data the Bundle associated with the widget that initiated the event
     */
    @Override
    @Deprecated
    public void handleWidgetEvent(Bundle event_data) {
        // A submitForm entry marks the event as a form submission; events without it go straight
        // to the base handler.
        String form_id = event_data.getString("submitForm");

        if (form_id != null) {
            // Submitting an unknown form id is logged and the event is dropped without reaching
            // the base handler.
            if(!mapContainsForm(form_id)) {
                BBLog.e("Got form_id in widget event request, but this page has no such form defined: " + form_id);
                return;
            }

            //TD: We need to clean out and submit form fields aggregated in this fragment
            event_data.remove("submitForm");
            handleFormSubmit(form_id, event_data);
            InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden after submit so it does not stay open over the result.
            inputManager.hideSoftInputFromWindow(pageLayout.getWindowToken(), 0);
        }

        // The base handler still receives the event after a form submit.
        super.handleWidgetEvent(event_data);
    }

    /**
     * Processes a new Page with {@link BasePageActivity#processNewPage}.
     * <p>
     * Adds the Forms from the given Page to the Activity's Form map.
     *
     * @param p the Page associated with this Activity
     * @param json_text the JSON text representing the page
     */
    @Override
    public void processNewPage(Page p, String json_text) {
        // Forms are registered before the base class processes the page, so they exist once its
        // widgets are built.
        addForms(p.getForms());
        super.processNewPage(p, json_text);
    }

    /**
     * Reloads a Page using {@link BasePageActivity#reloadPage} and adds
     * each of its forms to the Form map.
     *
     * @param page the Page to be reloaded
     * @param json_text the JSON text representing the page
     */
    @Override
    public void reloadPage(Page page, String json_text) {
        addForms(page.getForms());
        super.reloadPage(page, json_text);
    }

    /**
     * Handles server responses.
     * <p>
     * This method checks request types before the server response is handled. If the request
     * type is FORM,
     * then this method will process the Form before handling the server response.
     *
     * @param req_type the RequestType associated with the server response
     * @param result_code the response return code
     * @param content_type the type of content in the response
     * @param content the payload of the response
     * @param extras a Bundle of extra data necessary for handling the response
     */
    @Override
    public void handleServerResponse(RequestHandler.RequestType req_type, int result_code, String content_type, String content, Bundle extras) {
        // Extras without a request type are treated as a plain page response.
        RequestHandler.RequestType rt = (extras.containsKey("com.cysavio.meat.REQUEST_TYPE"))
                         ? (RequestHandler.RequestType) extras.getSerializable("com.cysavio.meat.REQUEST_TYPE")
                         :  RequestHandler.RequestType.PAGE;
        switch(rt) {
            case FORM:
                //first allow the form to try and process the form response externally
                if (!processFormResponse(result_code, content, extras)) {
                    // Handle like a base page
                    // Reset the extra so super.handleServerResponse will
                    // handle the response as if it were a normal page request.
                    extras.putSerializable("com.cysavio.meat.REQUEST_TYPE", RequestHandler.RequestType.PAGE_RELOAD);
                    super.handleServerResponse(req_type, result_code, content_type, content, extras);
                }
                break;
            default:
                super.handleServerResponse(req_type, result_code, content_type, content, extras);
                break;
        }
    }

    /**
     * Calls the superclass onCreate, then
     * adds the current page's forms to the Form map when restoring state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forms are only re-registered when restoring state and a page is already loaded.
        if (savedInstanceState != null && page != null) {
            addForms(page.getForms());
        }
    }

    /**
     * Calls the superclass onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Calls the superclass onSaveInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Adds a Form to the current core map and the Form map.
     *
     * @param form the Form to be added to the Map
     */
    public void addFormToMap(Form form) {
        // Forms are stored both in the session-wide map and in this activity's map, so they can
        // still be found after the activity is recreated.
        AppSession.getInstance(getApplication()).formMap.put(form.getId(), form);
        formMap.put(form.getId(), form);
    }

    /**
     * Adds a Form associated with a given key to the current core map and the Form map.
     *
     * @param key the key associated with a Form
     * @param form the Form to be added to the Map
     */
    public void addFormToMap(String key, Form form) {
        AppSession.getInstance(getApplication()).formMap.put(key, form);
        formMap.put(key, form);
    }

    /**
     * Removes a Form from the core map and the Form map based on an associated key.
     *
     * @param key the key associated with the Form to be removed from the Maps
     */
    public void removeFormFromMap(String key) {
        AppSession.getInstance(getApplication()).formMap.remove(key);
        formMap.remove(key);
    }

    /**
     * Gets a Form from either the core map or the Form map based on an associated key.
     * <p>
     * Checks if the Form map contains a Form associated with a given key before
     * trying to retrieve a form from the core map.
     *
     * @param key the key associated with the Form to be retrieved from the map
     * @return the Form associated with the given key
     */
    public Form getFormFromMap(String key) {
        // This activity's map takes priority; the session map is only a fallback.
        return formMap.containsKey(key) ? formMap.get(key) : AppSession.getInstance(getApplication()).formMap.get(key);
    }

    /**
     * Checks whether or not either the core map or the Form map
     * contains a Form associated with a given key.
     *
     * @param key the key associated with the Form to be searched for
     * @return true if the map contains the given key, false otherwise
     */
    public boolean mapContainsForm(String key) {
        // Returns true if either map holds the key.
        return formMap.containsKey(key) ? formMap.containsKey(key) : AppSession.getInstance(getApplication()).formMap.containsKey(key);
    }
}
