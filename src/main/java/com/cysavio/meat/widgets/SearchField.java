/*
 * Builds a search box that hands its query to the page activity as a widget event on submit. The
 * JSON needs "id" and "submitForm"; without either, the error is logged and null is returned
 * instead of a view. "value" and "placeholder" optionally prefill the text and hint.
 */
package com.cysavio.meat.widgets;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class SearchField extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent,
            final JsonObject json) throws Exception {

        LinearLayout searchWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_searchfield_widget, parent, false);

        final JsonElement je_id = json.get("id");
        final JsonElement je_submit_form = json.get("submitForm");
        if (je_id == null || je_submit_form == null) {
            BBLog.e("Search field is broken, it has no 'action' attached!");
            searchWidget = null;
        } else {
            final SearchView searchField = (SearchView) searchWidget.findViewById(R.id.searchview);
            // Passing false fills in the text without firing a submit.
            searchField.setQuery((json.has("value") ? json.get("value").getAsString() : ""), false);

            if (json.has("placeholder")){
                searchField.setQueryHint(json.get("placeholder").getAsString());
            }

            searchField.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String s) {
                    String search_text = searchField.getQuery().toString();
                    Bundle widget_opts = new Bundle();
                    // The query is keyed by the widget's own id value, so the receiver reads it
                    // under that name next to the submitForm value.
                    widget_opts.putString(je_id.getAsString(), search_text);
                    widget_opts.putString("submitForm", je_submit_form.getAsString());
                    meat_activity.handleWidgetEvent(widget_opts);
                    // Returning true marks the submit as handled, so SearchView takes no default
                    // action.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // False leaves text changes to SearchView's default handling; nothing is sent
                    // until submit.
                    return false;
                }
            });
        }

        return searchWidget;
    }
}
