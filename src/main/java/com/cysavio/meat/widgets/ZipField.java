/*
 * Builds a form widget of three text fields for zip, city and state from a JSON description, and
 * fills city and state from a network lookup when the zip text reaches five characters. The nested
 * "zip", "city" and "state" objects each set their own field's hint, id tag, starting value and
 * keyboard. The top-level "asset" and "maxLength" keys apply to all three fields. Each field keeps
 * its current text in the widget_data_value tag through a text watcher. A zip value already stored
 * in the form page's forms replaces the starting zip text.
 */
package com.cysavio.meat.widgets;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.RequestHandler.BBRequest;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map.Entry;

public class ZipField extends WidgetHandler {

	/**
	 * Returns the inflated layout with the three fields set up. Because attachToRoot is false,
	 * parent only supplies layout parameters. A missing nested object leaves that field as the
	 * layout defines it, but its text watcher is still attached.
	 */
	public View prepareWidget(final BasePageActivity meat_activity,
			ViewGroup parent, JsonObject json) throws Exception {

		LayoutInflater inflater = meat_activity.getLayoutInflater();

		final View zipFieldWidget = inflater.inflate(
			R.layout.bbmeat_zipfield_widget, parent, false);

		// An asset other than exactly "TextFieldRounded", or no asset, gives every configured
		// field the full underline background.
		boolean isRounded = false;
		if (json.has("asset"))
			isRounded = json.get("asset").getAsString()
				.equals("TextFieldRounded");

		final EditText zipField = (EditText) zipFieldWidget
			.findViewById(R.id.zipfield);

		final EditText cityField = (EditText) zipFieldWidget
			.findViewById(R.id.cityfield);

		final EditText stateField = (EditText) zipFieldWidget
			.findViewById(R.id.statefield);

		// Each of these stays null when its key is absent, and a null object skips that field's
		// whole setup block below.
		JsonObject zipObject = null;

		if (json.has("zip"))
			zipObject = json.getAsJsonObject("zip");

		JsonObject stateObject = null;

		if (json.has("state"))
			stateObject = json.getAsJsonObject("state");

		JsonObject cityObject = null;

		if (json.has("city"))
			cityObject = json.getAsJsonObject("city");

		if (zipObject != null) {
			if (zipObject.has("placeholder"))
				zipField.setHint(zipObject.get("placeholder").getAsString());

			// The untagged slot holds the field id. The widget type and current value go into
			// keyed slots, so they don't overwrite the id.
			if (zipObject.has("id"))
				zipField.setTag(zipObject.get("id").getAsString());

			zipField.setTag(R.id.bbmeat_widget_type, "TextField");

			if (zipObject.has("value")) {
				// This text is set before any watcher is added, so a five-digit starting value
				// does not start a lookup.
				zipField.setText(zipObject.get("value").getAsString());
				zipField.setTag(R.id.widget_data_value, zipObject.get("value")
					.getAsString());
			}

			// In rounded mode, zip, city and state get the left, center and right pieces, so
			// together they look like one joined bar.
			if (isRounded) {
				zipField.setBackgroundResource(R.drawable.rounded_tf_left);
			} else {
				zipField.setBackgroundResource(R.drawable.underline_tf_full);
			}

			setKeyboardDetails(zipField, zipObject);

			// The limit is read from the top-level json, not from the zip object, so one maxLength
			// caps every configured field. A value of -1 means no limit.
			int maxLength = -1;
			int minLength = -1;

			if (json.has("maxLength"))
				maxLength = json.get("maxLength").getAsInt();

			if (json.has("minLength"))
				minLength = json.get("minLength").getAsInt();

			// setFilters replaces any filters from the layout with this single LengthFilter. For
			// example, with maxLength 5, pasting "123456" keeps "12345".
			if (maxLength != -1) {
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(maxLength);
				zipField.setFilters(filterArray);
			}

		}

		if (cityObject != null) {
			if (cityObject.has("placeholder"))
				cityField.setHint(cityObject.get("placeholder").getAsString());

			if (cityObject.has("id"))
				cityField.setTag(cityObject.get("id").getAsString());

			cityField.setTag(R.id.bbmeat_widget_type, "TextField");

			if (cityObject.has("value")) {
				cityField.setText(cityObject.get("value").getAsString());
				cityField.setTag(R.id.widget_data_value, cityObject.get("value")
					.getAsString());
			}

			if (isRounded) {
				cityField.setBackgroundResource(R.drawable.rounded_tf_center);
			} else {
				cityField.setBackgroundResource(R.drawable.underline_tf_full);
			}
			setKeyboardDetails(cityField, cityObject);

			int maxLength = -1;
			int minLength = -1;

			if (json.has("maxLength"))
				maxLength = json.get("maxLength").getAsInt();

			if (json.has("minLength"))
				minLength = json.get("minLength").getAsInt();

			// The city field uses the same top-level limit as the zip field.
			if (maxLength != -1) {
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(maxLength);
				cityField.setFilters(filterArray);
			}

		}

		if (stateObject != null) {
			if (stateObject.has("placeholder"))
				stateField.setHint(stateObject.get("placeholder")
					.getAsString());

			if (stateObject.has("id"))
				stateField.setTag(stateObject.get("id").getAsString());

			stateField.setTag(R.id.bbmeat_widget_type, "TextField");

			if (stateObject.has("value")) {
				stateField.setText(stateObject.get("value").getAsString());
				stateField.setTag(R.id.widget_data_value, stateObject.get(
					"value").getAsString());
			}

			if (isRounded) {
				stateField.setBackgroundResource(R.drawable.rounded_tf_right);
			} else {
				stateField.setBackgroundResource(R.drawable.underline_tf_full);
			}

			setKeyboardDetails(stateField, stateObject);

			// The state field reads only maxLength, again from the top-level json.
			int maxLength = -1;

			if (json.has("maxLength"))
				maxLength = json.get("maxLength").getAsInt();

			if (maxLength != -1) {
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(maxLength);
				stateField.setFilters(filterArray);
			}
		}

		// Every edit updates the zip value tag. When the text is exactly five characters, whether
		// typed, pasted or set by code, the watcher also queues a GET of the zip_lookup_base_url
		// string plus "/zips/" plus the text. Each time the text returns to five characters, a new
		// request is queued.
		zipField.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {
				if (editable.toString().length() == 5) {
					zipField.setTag(R.id.widget_data_value, editable.toString());

					// The request goes on the request queue held by the shared AppSession
					// instance. The two listeners below only touch the city and state fields, or
					// show a toast.
					AppSession.getInstance(meat_activity.getApplication()).mRequestQueue.add(new BBRequest(
						Method.GET, meat_activity.getString(R.string.zip_lookup_base_url) + "/zips/"
							+ editable.toString(), null, null,
						new Listener<NetworkResponse>() {

							public void onResponse(NetworkResponse response) {

								// If the header charset is unsupported, decoding falls back to the
								// platform default charset.
								String result = null;
								try {
									// Turn those bytes into a String.
									result = new String( response.data,
										HttpHeaderParser
											.parseCharset(response.headers));
								}
								// Fall back to the platform default charset.
								catch (UnsupportedEncodingException e) {
									result = new String(response.data);
								}

								if (result != null) {

									try {
										JsonParser parser = new JsonParser();
										// A body that is not a JSON object, or a state or city that
										// is not a string, is logged like one that does not parse.
										JsonObject zipInfo = parser.parse(result)
											.getAsJsonObject();

										// Only keys present in the reply are copied, so a reply
										// with just a city leaves the state field as it was.
										// setError(null) clears any error shown on the field. The
										// state watcher also sets the value tag when setText runs.
										if (zipInfo.has("state")) {
											stateField.setText(zipInfo.get("state").getAsString());
											stateField.setError(null);
											stateField.setTag(R.id.widget_data_value, zipInfo.get("state").getAsString());
										}

										if (zipInfo.has("city")) {
											cityField.setText(zipInfo.get("city").getAsString());
											cityField.setError(null);
											cityField.setTag(R.id.widget_data_value, zipInfo.get("city").getAsString());
										}

									} catch (JsonSyntaxException | IllegalStateException | UnsupportedOperationException e) {
										// A parse failure is only logged. The city and state
										// fields keep their text and no toast is shown.
										BBLog.e("Data returned from zip code server was not in valid json format.");
									}
								}

							} }, new ErrorListener() {

							// On a network or HTTP error, a short toast asks for manual entry and
							// no field changes.
							public void onErrorResponse(VolleyError volleyError) {

								Toast.makeText(meat_activity,
								"Could not determine city and state from zip, please manually enter.", Toast.LENGTH_SHORT).show();

							}

						}, Priority.NORMAL) );

				} else {
					// Any length other than five only records the text, so clearing the zip leaves
					// the city and state that an earlier lookup filled in.
					zipField.setTag(R.id.widget_data_value, editable.toString());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

		});

		// The city and state watchers keep each value tag in step with both manual edits and
		// lookup results.
		cityField.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {
				cityField.setTag(R.id.widget_data_value, editable.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

		});

		stateField.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {
				stateField.setTag(R.id.widget_data_value, editable.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

		});

		// fill out form if data is available
		if (zipObject != null && zipObject.has("id")
			&& meat_activity instanceof FormPageActivity) {
			// Only a FormPageActivity holds stored forms. The zip object's id is searched for in
			// every form in formMap.
			FormPageActivity fpa = (FormPageActivity) meat_activity;
			String fieldId = zipObject.get("id").getAsString();

			// If several forms hold the id, the last one iterated that has a non-empty value wins.
			// A null or empty stored value leaves the JSON starting value in place.
			for (Entry<String, Form> entry : fpa.formMap.entrySet()) {
				Form form = entry.getValue();
				if (form.getFieldsMap().containsKey(fieldId)) {
					FormField field = form.getFieldsMap().get(fieldId);
					String value = field.getValue();
					if (value != null && !value.isEmpty()) {
						// The zip watcher is attached by now, so a stored five-character zip set
						// here starts a city and state lookup straight away.
						zipField.setText(value);
						zipField.setTag(R.id.widget_data_value, value);
					}
				}
			}

		}

		return zipFieldWidget;

	}

	public void setId(View view, JsonObject json) {
		// ids are set on the individual fields
	}

	/**
	 * Maps the returnKey and keyboard names from a field's json to IME actions and input types,
	 * ignoring case. An unrecognised name leaves the layout's own setting in place.
	 */
	private void setKeyboardDetails(EditText textField, JsonObject json) {

		// Most names map to IME_ACTION_GO, while Next, Search and Done get their own actions. The
		// two if chains match disjoint names, so at most one setImeOptions call runs.
		if (json.has("returnKey")) {
			String returnKey = json.get("returnKey").getAsString();

			if (returnKey.equalsIgnoreCase("go"))
				textField.setImeOptions(EditorInfo.IME_ACTION_GO);
			else if (returnKey.equalsIgnoreCase("Google"))
				textField.setImeOptions(EditorInfo.IME_ACTION_GO);
			else if (returnKey.equalsIgnoreCase("Join"))
				textField.setImeOptions(EditorInfo.IME_ACTION_GO);
			else if (returnKey.equalsIgnoreCase("Next"))
				textField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			else if (returnKey.equalsIgnoreCase("Route"))
				textField.setImeOptions(EditorInfo.IME_ACTION_GO);

			if (returnKey.equalsIgnoreCase("Search"))
				textField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			else if (returnKey.equalsIgnoreCase("Yahoo"))
				textField.setImeOptions(EditorInfo.IME_ACTION_GO);
			else if (returnKey.equalsIgnoreCase("Done"))
				textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			else if (returnKey.equalsIgnoreCase("EmergencyCall"))
				// Does not exist in Android, setting to IME_ACTION_GO;
				textField.setImeOptions(EditorInfo.IME_ACTION_GO);
		}

		if (json.has("keyboard")) {

			// NumbersAndPunctuation gets the same text URI variation as URL.
			String keyboardType = json.get("keyboard").getAsString();

			// Each match replaces the whole input type, class and variation together.
			if (keyboardType.equalsIgnoreCase("ASCII"))
				textField.setInputType(InputType.TYPE_CLASS_TEXT);
			else if (keyboardType.equalsIgnoreCase("NumbersAndPunctuation"))
				textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			else if (keyboardType.equalsIgnoreCase("URL"))
				textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			else if (keyboardType.equalsIgnoreCase("NumberPad"))
				textField.setInputType(InputType.TYPE_CLASS_NUMBER);
			else if (keyboardType.equalsIgnoreCase("PhonePad"))
				textField.setInputType(InputType.TYPE_CLASS_PHONE);
			else if (keyboardType.equalsIgnoreCase("NamePhonePad"))
				textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			else if (keyboardType.equalsIgnoreCase("EmailAddress"))
				textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else if (keyboardType.equalsIgnoreCase("DecimalPad"))
				textField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			else if (keyboardType.equalsIgnoreCase("Twitter"))
				// Does not exist in android, setting keyboard to generic class
				// text
				textField.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}

}
