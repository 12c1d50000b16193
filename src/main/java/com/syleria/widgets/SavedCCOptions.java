/*
 * Renders a JSON-described picker: a button inside a FrameLayout that, when tapped, opens a dialog
 * listing each item's title. Choosing an item, or the "default" index at build time, does two
 * things. It writes the item's id onto the wrapper and a "true"/"false" flag onto the button, both
 * under widget_data_value. It then runs the item's optional action. Choosing index 0 also records
 * PREF_BEGAN_ADDING_CC in the default shared preferences.
 */
package com.syleria.widgets;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syleria.R;

public class SavedCCOptions extends WidgetHandler {

    /**
     * Set to true in default shared preferences whenever index 0 is chosen, whether by the user or
     * by a "default" of 0.
     */
    public static final String PREF_BEGAN_ADDING_CC = "com.syleria.widgets.SavedCCOptions.BEGAN_ADDING_CC";

    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup viewGroup, JsonObject jsonObject) throws Exception {
        // Stays null, and null is returned, when the JSON has no "items" array, so no view is
        // produced.
        FrameLayout wrapper = null;
        if (jsonObject.has("items")) {
            wrapper = new FrameLayout(meat_activity);
            final Button savedCCOptions = (Button) meat_activity.getLayoutInflater().inflate(R.layout.saved_cc_option_button, viewGroup, false);
            // The plain tag "store_this" is separate from the selection flag, which goes under the
            // keyed widget_data_value tag.
            savedCCOptions.setTag("store_this");
            wrapper.addView(savedCCOptions);
            savedCCOptions.setTextColor(Color.BLACK);
            // Removes any compound drawables supplied by the inflated layout.
            savedCCOptions.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            JsonArray items = jsonObject.getAsJsonArray("items");
            final int itemSize = items.size();

            String[] options = new String[itemSize];
            String[] ids = new String[itemSize];
            JsonObject jo;
            final JsonObject[] actions = new JsonObject[itemSize];
            // Each item needs "title" and "id"; if either is missing, this loop throws and the
            // whole widget fails. "action" is optional and stays null at its index.
            for (int x = 0; x < itemSize; x++) {
                jo = items.get(x).getAsJsonObject();
                options[x] = jo.get("title").getAsString();
                ids[x] = jo.get("id").getAsString();
                actions[x] =  jo.has("action") ? jo.getAsJsonObject("action") : null;
            }
            String dialogTitle;
            // Without a "title" the dialog shows an empty title.
            if (jsonObject.has("title")) {
                dialogTitle = jsonObject.get("title").getAsString();
            } else {
                dialogTitle = "";
            }

            // Final copies let the anonymous click listener capture these locals.
            final FrameLayout finalWrapper = wrapper;
            final String[] finalOptions = options;
            final String[] finalIds = ids;
            final String finalDialogTitle = dialogTitle;
            savedCCOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built on every tap over the same arrays; the callback's
                    // position indexes options, ids and actions alike.
                    CreditCardOptions dialog = new CreditCardOptions(finalDialogTitle, finalOptions, finalIds, new CCSelection() {
                        @Override
                        public void ccSelected(int position) {
                            finalWrapper.setTag(R.id.widget_data_value, finalIds[position]);
                            savedCCOptions.setText(finalOptions[position]);
                            // Only index 0 yields "true"; e.g. with three items, choosing 2 sets
                            // text options[2], wrapper id ids[2] and flag "false".
                            if (position == 0) {
                                savedCCOptions.setTag(R.id.widget_data_value, "true");
                                PreferenceManager.getDefaultSharedPreferences(meat_activity).edit().putBoolean(PREF_BEGAN_ADDING_CC, true).apply();
                            } else {
                                savedCCOptions.setTag(R.id.widget_data_value, "false");
                            }
                            if (actions[position] != null) {
                                // The action is bound to a throwaway View through processAction,
                                // then fired by clicking that View.
                                View view = new View(meat_activity);
                                StandardWidgetsHandler.processAction(meat_activity, view, actions[position]);
                                view.performClick();
                            }
                        }
                    });
                    // Adding the fragment with no container shows it as a dialog under the tag
                    // "CCOptions".
                    meat_activity.getSupportFragmentManager().beginTransaction().add(dialog, "CCOptions").commit();
                }
            });
            if (jsonObject.has("default")) {
                int defaultVal = jsonObject.get("default").getAsInt();
                // The flag and preference depend only on the number. An out-of-range default such
                // as -1 still sets "false" but leaves the text and id unset.
                if (defaultVal == 0) {
                    savedCCOptions.setTag(R.id.widget_data_value, "true");
                    PreferenceManager.getDefaultSharedPreferences(meat_activity).edit().putBoolean(PREF_BEGAN_ADDING_CC, true).apply();
                } else {
                    savedCCOptions.setTag(R.id.widget_data_value, "false");
                }
                // Only an index inside the items pre-selects; with three items that means 0, 1 or
                // 2.
                if (defaultVal > -1 && defaultVal < options.length) {
                    savedCCOptions.setText(options[defaultVal]);
                    wrapper.setTag(R.id.widget_data_value, ids[defaultVal]);
                    View view = new View(meat_activity);
                    StandardWidgetsHandler.processAction(meat_activity, view, actions[defaultVal]);
                    view.performClick();
                    // After being clicked here, the same View is also registered with
                    // addOnPageBuiltEvent.
                    meat_activity.addOnPageBuiltEvent(view);
                }
            }
        }
        return wrapper;
    }

    /**
     * Dialog listing the option titles as simple text rows; tapping a row reports its position to
     * the listener, then dismisses.
     */
    private class CreditCardOptions extends DialogFragment {

        String title;
        String[] options;
        String[] ids;
        CCSelection listener;

        public CreditCardOptions(String title, String[] options, String[] ids, CCSelection listener) {
            this.title = title;
            this.options = options;
            this.ids = ids;
            this.listener = listener;
            // Kept across a configuration change: the recreated activity could not instantiate
            // this inner class, so the dialog closes instead and the button opens it again.
            setRetainInstance(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().setTitle(title);
            ListView listView = (ListView) inflater.inflate(R.layout.cc_options_fragment, container, false);
            listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, options));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With a null listener the tap still dismisses the dialog.
                    if (listener != null) {
                        listener.ccSelected(position);
                    }
                    dismiss();
                }
            });
            return listView;
        }
    }

    /**
     * Callback from the dialog; position is the zero-based row index into the arrays handed to the
     * dialog.
     */
    public interface CCSelection {
        void ccSelected(int position);
    }
}
