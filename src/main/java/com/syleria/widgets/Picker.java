/*
 * Builds a labelled drop-down from JSON: a prompt, a placeholder, an optional label, and a list of
 * items turned into SelectItem objects shown through SelectItemAdapter. The value of the chosen
 * item is stored as a tag on the root view under widget_data_value, and "choose" is stored when
 * nothing is selected. The starting selection comes from "currentlySelectedIndex" if present,
 * otherwise from the item whose value equals "selectedValue". Each item's JSON is also handed to
 * the activity's handleWidget before it is wrapped.
 */
package com.syleria.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.syleria.util.NoDefaultSpinner;

import java.util.ArrayList;
import java.util.List;

public class Picker extends WidgetHandler {

	@Override
	public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent,
			JsonObject jo) throws Exception {
		
		ViewGroup view = (ViewGroup) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_picker_widget, parent, false);
		
		NoDefaultSpinner spinner = (NoDefaultSpinner) view.findViewById(R.id.bbmeat_picker_spinner);
		TextView labelView = (TextView) view.findViewById(R.id.bbmeat_picker_label);
		
		// Empty strings and -1 act as "not given", so later checks use length() > 0 and == -1.
		String placeholder = "";
		String title = "";
		String label = "";
		int currentSelection = -1;
		String selectedValue = "";
		
		if (jo.has("placeHolder"))
			placeholder = jo.get("placeHolder").getAsString();
		
		if (jo.has("title"))
			title = jo.get("title").getAsString();
		
		if (jo.has("label"))
			label = jo.get("label").getAsString();
		
		if (jo.has("currentlySelectedIndex"))
			currentSelection = jo.get("currentlySelectedIndex").getAsInt();
		
		if (jo.has("selectedValue"))
			selectedValue = jo.get("selectedValue").getAsString();
			
		spinner.setPrompt(title);
		spinner.setPlaceholderText(placeholder);
		
		// The label is hidden with GONE rather than left blank, so an empty label takes no space.
		if (label.length() > 0) {
			labelView.setVisibility(View.VISIBLE);
			labelView.setText(label);
		} else {
			labelView.setVisibility(View.GONE);
		}
		
		if (jo.has("items")) {
			
			List<SelectItem> items = new ArrayList<SelectItem>();
			
			JsonArray ja = jo.getAsJsonArray("items");
			
			for (int i = 0; i < ja.size(); i++) {
				
				JsonObject j = ja.get(i).getAsJsonObject();
				// Each item's JSON goes to handleWidget with the picker's root view as parent, and
				// is then wrapped as a choice.
				meat_activity.handleWidget(meat_activity, view, j);
				SelectItem s = new SelectItem(j);
				items.add(s);
			}
			
			SelectItemAdapter adapter = new SelectItemAdapter(meat_activity, R.layout.drop_down_layout, items);

			spinner.setAdapter(adapter);
			
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(final AdapterView<?> adapterView, View v, int i,
						long l) {	
				
					// Reads the selected item from the adapter view instead of using index i; the
					// cast holds because the adapter only holds SelectItem objects.
					SelectItem si = (SelectItem) adapterView.getSelectedItem();
					// The tag holds the item value as the server sent it.
					view.setTag(R.id.widget_data_value, si.getValue());
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
					
					view.setTag(R.id.widget_data_value, "choose");
				}
			});
			
			// An explicit index wins over selectedValue. For example, currentlySelectedIndex 2
			// selects the third item whatever selectedValue says. With neither key, -1 is passed
			// to the spinner.
			if (currentSelection == -1) {
				if (selectedValue.length() > 0) {
				
					// Items are checked in order and the first match wins. With values "S","M","L"
					// and selectedValue "M", getPosition gives 1. If nothing matches, no selection
					// call is made.
					for (SelectItem s : adapter.mItems) {
					
						// Compared against getValue, the value as the server sent it.
						if (selectedValue.equals(s.getValue())) {
					
							int index = adapter.getPosition(s);
							spinner.setSelection(index);
							break;
						}
					}	
				} else {
					spinner.setSelection(-1);
				}
			} else {
				spinner.setSelection(currentSelection);
			}
			
		}
		
		return view;
	}
	
	
	/**
	 * Convenience object for containing spinner selection data
	 */
	
	private class SelectItem {
		
		private String title;
		private String value;
		
		SelectItem(JsonObject jo) {
			
			// A space is appended to any present title, e.g. "Red" becomes "Red "; the value is kept
			// as sent. Missing keys give an empty string.
			title = jo.has("title") ? jo.get("title").getAsString() + " " : "";
			value = jo.has("value") ? jo.get("value").getAsString() : "";
		}
		
		/**
		 * Unlike the JSON constructor, this one stores the title as given, with no trailing space
		 * added.
		 */
		SelectItem(String title, String value) {
			
			this.title = title;
			this.value = value;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getValue() {
			return value;
		}
		
		/**
		 * The title returned here is the text that both adapter view methods display.
		 */
		@Override
		public String toString() {
			
			return title;
		}
	}
	
	/**
	 * Custom adapter for underlying spinner data
	 */
	
	private class SelectItemAdapter extends ArrayAdapter<SelectItem> {

        /**
         * Holds the same list that was passed to super, so getCount and getItem agree with
         * ArrayAdapter's own data.
         */
        private List<SelectItem> mItems;
        private BasePageActivity mContext;
        private int mViewId;

        public SelectItemAdapter(Context context, int textViewResourceId,List<SelectItem> objects) {
        	
          super(context, textViewResourceId, objects);
          mItems = objects;
          // The context must be a BasePageActivity, or this cast throws.
          mContext = (BasePageActivity)context;
          mViewId = textViewResourceId;
        }

        @Override
        public int getCount() {
           return mItems.size();
        } 

        @Override
        public SelectItem getItem(int position) {
           return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
           return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        
             // A new black TextView is built for every call and convertView is ignored, so the
             // collapsed spinner shows the plain title text.
             TextView tv = new TextView(mContext);
             tv.setTextColor(Color.BLACK);
             tv.setText(mItems.get(position).toString());
             return tv;
        }
        
        @Override
        public View getDropDownView(int position, View convertView,
        ViewGroup parent) {
          
          // Inflates the drop-down layout resource given to the constructor; that layout's root
          // must be a TextView for the cast to hold.
          TextView tv = (TextView) mContext.getLayoutInflater().inflate(mViewId, null);
          tv.setText(mItems.get(position).toString());

          return tv;
        }
      }
}
