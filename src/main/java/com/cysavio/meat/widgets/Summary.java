package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for summary widgets; subclasses supply the row layout through formContent and the
 * key-to-JSON-path map through jsonFormMap.
 */
public class Summary extends WidgetHandler {

	/**
	 * These marker keys are never looked up as data: inside a formContent row they insert a space,
	 * a comma, a masked card number or a card type name.
	 */
	public final static String SPACE = "com.billingsummary.SPACE";
	public final static String COMMA = "com.billingsummary.COMMA";
	public final static String CC_MASK = "com.billingsummary.CCMASK";
	public final static String CC_TYPE = "com.billingsummary.CCTYPE";
	/**
	 * Maps a card type code to its display name; a code that is not in the map adds no name to the
	 * row.
	 */
	public final static Map<String, String> CC_TYPES;

	static {
		// CC type map
		Map<String, String> map = new HashMap<String, String>();
		map.put("MC", "Master Card");
		map.put("VC", "Visa");
		map.put("DC", "Discover Card");
		map.put("AM", "American Express");
		CC_TYPES = Collections.unmodifiableMap(map);
		
	}

	/**
	 * To be overridden by individual summary widgets
	 * @return Rows of keys, each row being displayed as one line of the summary
	 */
	protected ArrayList<ArrayList<String>> formContent() {
		ArrayList<ArrayList<String>> keys = new ArrayList<ArrayList<String>>();
		
		return keys;
	}
	/**
	 * To be overloaded by individual summary widgets
	 * @return Map of keys for each json display, and the field key the json maps to
	 */
	protected HashMap<String, String> jsonFormMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		return map;
	}
	
	@Override
	public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent,
			JsonObject json) throws Exception {
		// The form IDs and the action are stored as view tags so that updateWidget and addContent
		// can read them later, when the JSON is no longer at hand.
		ViewGroup billingSummaryWidget = (ViewGroup) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_billing_summary_widget, parent, false);

		if (json.has("formID")) {
			billingSummaryWidget.setTag(R.id.billing_summary_form, json.get("formID").getAsString());
		}
		if (json.has("editFormID")) {
			billingSummaryWidget.setTag(R.id.billing_summary_edit_form, json.get("editFormID").getAsString());
		}
		if (json.has("action")) {
			// The action is stored as a string and parsed again on each addContent call, so every
			// call edits a fresh copy.
			billingSummaryWidget.setTag(R.id.billing_summary_action, json.getAsJsonObject("action").toString());
		}
		if (json.has("title") && !json.get("title").getAsString().isEmpty()) {
			TextView title = (TextView)billingSummaryWidget.findViewById(R.id.title);
			title.setText(json.get("title").getAsString());
			title.setVisibility(View.VISIBLE);
		}

		updateWidget(meat_activity, billingSummaryWidget, json);

		return billingSummaryWidget;
	}

	@Override
	public void setAction(BasePageActivity pa, View view, JsonObject json) {
		//dont allow widget actions
	}
	
	/**
	 * Generate a summary of an address and a form.  
	 * @param meat_activity PageActivity being used
	 * @param widget Current widget being run
	 * @param fieldMap Map of form fields to be used
	 * @param jO Json of an address
	 */
	protected void addContent(BasePageActivity meat_activity, View widget, HashMap<String, FormField> fieldMap, JsonObject jO) {
		// Earlier rows are cleared so that repeated updates replace the content instead of adding
		// to it.
		ViewGroup content = (ViewGroup)widget.findViewById(R.id.content);
		content.removeAllViews();
		
		String actionString = (String)widget.getTag(R.id.billing_summary_action);
		JsonArray formFields = null;
		JsonObject action = null;
		if (actionString != null && !actionString.isEmpty()) {
			String editID = (String)widget.getTag(R.id.billing_summary_edit_form);
			action = new JsonParser().parse(actionString).getAsJsonObject();
			if (action != null) {
				JsonObject page = null;
				if (action.has("page")) {
					page = action.getAsJsonObject("page");
					if (page.has("forms")) {
						JsonArray forms = page.getAsJsonArray("forms");
						for (JsonElement jsone : forms) {
							JsonObject form = jsone.getAsJsonObject();
							// Finds the edit form whose id matches editFormID, ignoring case. If
							// the last form checked does not match, formFields ends up as an empty
							// array rather than null.
							if (form.has("id") && form.get("id").getAsString().equalsIgnoreCase(editID) && form.has("fields")) {
								formFields = form.getAsJsonArray("fields");
								break;
							} else {
								formFields = new JsonArray();
							}
						}
					} 
				} 
			}
		}
		// Each key row becomes one TextView, and rows that produce empty text are skipped.
		for (ArrayList<String> keys : formContent()) {
			TextView tv = new TextView(meat_activity);
			tv.setTextColor(Color.BLACK);
			tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((ViewGroup.MarginLayoutParams)tv.getLayoutParams()).bottomMargin = 10;
			String row = "";
			for (String key : keys) {
				if (key.equals(CC_MASK)) {
					//CC mask will allow the display of the CC as XXXX-XXXX-XXXX-6789
					String val = getSummaryDataValue(fieldMap, "cc[number]", jO);
					if (!val.isEmpty()) {
						//limit to the last 4 numbers
						val = "XXXX-XXXX-XXXX-" + val.substring(Math.max(val.length() - 4, 0), val.length());
						row += val;
					}
					
					//copy the card values into the matching fields of the edit form
					String ccValues[] = {"cc[type]", "cc[number]", "cc[expire][month]", "cc[expire][year]", "cc[cvv]"};
					for (String ccKey : ccValues) {
						String ccVal = getSummaryDataValue(fieldMap, ccKey, jO);

						if (formFields != null) {
							Iterator<JsonElement> iter = formFields.iterator();
							while (iter.hasNext()) {
								JsonObject ff = iter.next().getAsJsonObject();
								if (ff.has("id") && ff.get("id").getAsString().equalsIgnoreCase(ccKey)) {
									// Copies each card value into the matching edit form field, so
									// the action opens with those values prefilled.
									ff.addProperty("value", ccVal);
								}
							}
						}
					}
				} else if (key.equals(CC_TYPE)) {
					//Will allow a CC type to be added.
					String val = getSummaryDataValue(fieldMap, "cc[type]", jO);
					if (!val.isEmpty()) {
						String ccTypeName = CC_TYPES.get(val);
						if (ccTypeName != null) {
							row += ccTypeName;
						}
					}
				} else if (key.equals(SPACE)) {
					//add a space instead of using white space and worrying about it being stripped.
					row += " ";
				} else if (key.equals(COMMA)) {
					//add a comma
					row += ",";
				} else {
					//for any general key
					String val = getSummaryDataValue(fieldMap, key, jO);
					if (!val.isEmpty()) {
						row += val;
					}
					
					//copy the value into the matching field of the edit form
					if (formFields != null) {
						Iterator<JsonElement> iter = formFields.iterator();
						while (iter.hasNext()) {
							JsonObject ff = iter.next().getAsJsonObject();
							if (ff.has("id") && ff.get("id").getAsString().equalsIgnoreCase(key)) {
								ff.addProperty("value", val);
							}
						}
					}
					
				}
			}
			if (!row.isEmpty()) {
				// This one exact value is blanked, but its TextView is still added, leaving an
				// empty line.
				if (row.equals("guest@shop.example")) {
					row = "";
				}
				tv.setText(row);
				content.addView(tv);
			}
		}

		//perform any action IF one exists for a form.
		if (action != null) {
			// The action tag is cleared before processAction runs, so the item tag is not carried
			// over from an earlier run.
			widget.setTag(R.id.bbmeat_action_item, null);
			StandardWidgetsHandler.processAction(meat_activity, widget, action);
		}
	}
	
	/**
	 * Returns a value representing the key that this is meant to represent.  First checks if the value has been set by a field, and 
	 * returns that value over the initial value.  
	 * @param fields Mapped HashMap of fields
	 * @param key Key for the value
	 * @param address Value
	 * @return Value that has either been autopopulated and/or set in the field itself
	 */
	private String getSummaryDataValue(HashMap<String, FormField> fields, String key, JsonObject address) {
		
		// Resolves key through jsonFormMap as a dotted path into the address JSON; a field value
		// that is not empty wins over it. Each key must be present in jsonFormMap, or split is
		// called on null.
		String dataValue = "";
		if (address != null) {
			JsonElement node;
			
			//split the key value by periods, and look through a JO for the correct value
			String path[] = this.jsonFormMap().get(key).split("\\.");
			node = address;
			// Walks the path one object at a time; for example, "a.b" reads address.a.b. A missing
			// or non-object step stops the walk and leaves "".
			for (int x = 0; x < path.length && node != null && node.isJsonObject(); x++) {
				String step = path[x];
				
				if (x == (path.length - 1)) {
					JsonElement leaf = node.getAsJsonObject().get(step);
					if (leaf != null && leaf.isJsonPrimitive()) {
						dataValue = leaf.getAsString();
					}
				} else {
					node = node.getAsJsonObject().get(step);

				}
			}
		}
		String value = null;
		if (fields.containsKey(key)) { 
			value = fields.get(key).getValue();
		}
		
		if (value != null && !value.isEmpty()) {
			dataValue = value;
		}

		return dataValue;
	}
	@Override
	public void updateWidget(BasePageActivity meat_activity, View widget,
			JsonElement je) {
		// Only the initial widget JSON carries "type"; later update payloads do not.
		boolean initialCreation = je.getAsJsonObject().has("type");

		JsonObject updateJson = je.getAsJsonObject();

		// A JSON array under "address" skips the update entirely. A missing address gives null,
		// which is still used to render fields on updates.
		if (!updateJson.has("address") || !updateJson.get("address").isJsonArray()) {
			JsonObject addressObj = updateJson.getAsJsonObject("address");
			// The form registered under formID must exist; otherwise getFieldsMap throws.
			Form billingForm = AppSession.getInstance(meat_activity.getApplication()).formMap.get(widget.getTag(R.id.billing_summary_form));
			HashMap<String, FormField> fieldMap = (HashMap<String, FormField>) billingForm.getFieldsMap();
			// On first creation without an address, nothing is rendered.
			if (initialCreation && addressObj == null) { 

			} else {
				addContent(meat_activity, widget, fieldMap, addressObj);
			}
		}
	}

	@Override
	public void setSize(BasePageActivity activity, View view, JsonObject json) {
		int sizes[] = null;
		if (json.has("size")) {
			sizes = calculateSize(activity, json.getAsJsonObject("size"));
		}
		
		if (sizes != null) {
			// Only the width is applied from the size; the height stays as it is.
			view.getLayoutParams().width = sizes[0];
		}
	}
}
