/*
 * Builds a button that opens a dialog listing saved options from "items". Choosing one stores its
 * id as the button's widget_data_value tag, shows its title, and runs the item's optional action.
 * Each widget's selection callback is kept in the static ccSelection map under the widget's JSON
 * "id", so updateWidget can later select a position on the right widget. A default picked by index
 * or by matching id is applied while the page is built.
 */
package com.syleria.widgets;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syleria.R;

import java.util.HashMap;
import java.util.Map;

public class SavedAddressOptions extends WidgetHandler {

	/**
	 * A static map shared by every instance. A later widget with the same id replaces the earlier
	 * entry.
	 */
	public static Map<String, CCSelection> ccSelection = new HashMap<String, CCSelection>();
	
	@Override
	public View prepareWidget(final BasePageActivity meat_activity, ViewGroup frame,
			JsonObject jo) throws Exception {

		Button savedAddressOptions = null;
		// Without "items" no button is inflated, and null is returned.
		if(jo.has("items")) {

			savedAddressOptions = (Button) meat_activity.getLayoutInflater().inflate(R.layout.saved_cc_option_button, frame, false);
			savedAddressOptions.setTextColor(Color.BLACK);
			savedAddressOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

			final String title;
			final String[] options;
			final String[] ids;
			final JsonObject[] actions;

			JsonArray items = jo.getAsJsonArray("items");
			int itemSize = items.size();
			options = new String[itemSize];
			ids = new String[itemSize];
			actions = new JsonObject[itemSize];

			// The default falls back to index 0 when neither "default" nor "defaultId" is given.
			int defaultVal = 0;
			if(jo.has("default"))
				defaultVal = jo.get("default").getAsInt();
			
			String defaultId = null;
			if(jo.has("defaultId"))
				defaultId = jo.get("defaultId").getAsString();

			for(int x = 0; x < itemSize; x++) {
				JsonObject jsonObject = items.get(x).getAsJsonObject();
				// Every item needs "title" and "id". A missing key makes get return null, and the
				// getAsString call then throws.
				options[x] = jsonObject.get("title").getAsString();
				ids[x] = jsonObject.get("id").getAsString();
				actions[x] = jsonObject.has("action") ? jsonObject.getAsJsonObject("action") : null;
				
				// The match ignores case and the loop does not break, so the last match wins. For
				// example, defaultId "abc" with ids ["x","ABC"] gives defaultVal 1.
				if(defaultId != null && defaultId.equalsIgnoreCase(ids[x])) {
					defaultVal = x;
				}
			}

			title = jo.has("title") ? jo.get("title").getAsString() : "";
			
			final Button optionsButton = savedAddressOptions;
			CCSelection cs = new CCSelection()  {

				@Override
				public void ccSelected(int position) {
					// A selection updates the tag and the text. Then, if the item has an action, a
					// throwaway View gets that action through processAction, and performClick
					// fires it.
					optionsButton.setTag(R.id.widget_data_value, ids[position]);
					optionsButton.setText(options[position]);
					if(actions[position] != null) {
						View v = new View(meat_activity);
						StandardWidgetsHandler.processAction(meat_activity, v, actions[position]);
						v.performClick();
					}
				}

			};
			
			// The widget JSON must have an "id" here, or this line throws.
			ccSelection.put(jo.get("id").getAsString(), cs);
			
			savedAddressOptions.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// A new dialog is built on each click, and it shares the same arrays and
					// callback.
					CreditCardOptions df = new CreditCardOptions(title, options, ids, cs);

					meat_activity.getSupportFragmentManager().beginTransaction().add(df, "CCOptions").commit();
				}
			});

			// An out-of-range default, such as "default": 5 with three items, leaves the button's
			// text and tag unset.
			if(defaultVal > -1 && defaultVal < options.length) {
				savedAddressOptions.setText(options[defaultVal]);
				savedAddressOptions.setTag(R.id.widget_data_value, ids[defaultVal]);
				View v = new View(meat_activity);
				StandardWidgetsHandler.processAction(meat_activity, v, actions[defaultVal]);
				v.performClick();
				// The action view is also registered with the activity through
				// addOnPageBuiltEvent.
				meat_activity.addOnPageBuiltEvent(v);
			}
		}
		return savedAddressOptions;
	}
	
	@Override
    public void updateWidget(BasePageActivity activity, View widget, JsonElement json) {
        // The base update runs first. Then a JSON object with "position" selects that index on the
        // widget registered under "id". For example, {"id":"card","position":2} picks the third
        // option, and an unknown id is ignored.
        super.updateWidget(activity, widget, json);

        if(json.isJsonObject()) {
            final JsonObject jo = json.getAsJsonObject();
            if(jo.has("position")) {
                String id = jo.get("id").getAsString();
                int position = jo.get("position").getAsInt();
                CCSelection cs = ccSelection.get(id);
                if(cs != null) {
                    cs.ccSelected(position);
                }
            }
        }
    }

	/**
	 * A dialog fragment that holds references to the widget's arrays and its selection callback.
	 */
	private class CreditCardOptions extends DialogFragment {

		String[] options;
		String title;
		String[] ids;
		CCSelection listener;

		public CreditCardOptions(String title, String[] options, String[] ids, CCSelection listener) {
			super();
			this.title = title;
			this.options = options;
			this.ids = ids;
			this.listener = listener;
			// Kept across a configuration change: the recreated activity could not instantiate
			// this inner class, so the dialog closes instead and the button opens it again.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// getDialog is used here because the fragment is added without a container and so
			// appears as a dialog.
			getDialog().setTitle(title);
			ListView lv = (ListView) inflater.inflate(R.layout.cc_options_fragment, container, false);
			lv.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, options));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {

					// The callback runs before dismiss, so the button is updated as the dialog
					// closes.
					if(listener != null)
						listener.ccSelected(position);

					dismiss();
				}
			});

			return lv;
		}

	}

	/**
	 * The callback receives a position that indexes the options, ids and actions arrays.
	 */
	public interface CCSelection {
		public void ccSelected(int position);
	}
}
