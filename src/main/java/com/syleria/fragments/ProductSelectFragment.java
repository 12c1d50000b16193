package com.syleria.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syleria.R;

import java.util.List;
import java.util.Set;

/**
 * <p>Dialog Fragment that forms the basis of the product select widget. It is made of a ListView that displays the available options
 * and allows the user to make a selection by clicking on an item. Once a selection is made, that selection is transmitted back to a
 * callback.</p>
 */
public class ProductSelectFragment extends DialogFragment {

    /**
     * Listener that may be implemented by anything that needs to receive the cell select widget updated data
     */
    public interface SelectListener {
        /**
         * Callback to receive selected information for select items (general select input)
         * @param selectName Name of the select that was changed
         * @param optionName Name of the value of the option that was selected from the list of available options for the select
         */
        void onOptionSelected(String selectName, String optionName);
    }

    ListView mListView;
    ArrayAdapter mAdapter;

    List<String> mOptions;
    String mSelectName;

    SelectListener mListener;

    /**
     * Creates a new select dialog with a specified name (select name), list of options and a listener to be called to transmit the selected
     * option back.
     * @param selectName "Title" of the select that will appear at the top of the dialog and is passed back with the selected option
     * @param options List of options that can be made for the select field in question.
     * @param listener Listener implementing SelectListener that has its onOptionSelected callback triggered when the user clicks on a given option
     */
    public ProductSelectFragment(String selectName, List<String> options, SelectListener listener) {
        this.mSelectName = selectName;
        // The list is kept by reference, so updateOptions clears and refills the caller's own list
        // and the adapter built from it.
        this.mOptions = options;
        this.mListener = listener;
        // Kept across a configuration change: the recreated activity could not instantiate this
        // fragment, so the dialog closes instead and the select's button opens it again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.cc_options_fragment, container, false);

        // The adapter shares mOptions, so changes made by updateOptions show up in the list view,
        // but only after the adapter is notified.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                mOptions);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // With a null listener a click still closes the dialog; the choice is just not
                // reported.
                if (mListener != null) {
                    // pos indexes mOptions directly, which holds only while the adapter and
                    // mOptions are the same list.
                    mListener.onOptionSelected(mSelectName, mOptions.get(pos));
                }

                dismiss();
            }
        });

        return mListView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The dialog title is the select name, the same value sent back to the listener.
        dialog.setTitle(mSelectName);

        return dialog;
    }

    /**
     * <p>Performs a selection callback with the specified option from the list of options without the dialog
     * actually needing to be shown</p>
     *
     * @param pos Position of the item that is to be selected/post-selected
     */
    public void performSelection(int pos) {
        if (mListener != null) {
            // No bounds check: a pos outside 0 to size-1 throws IndexOutOfBoundsException, and an
            // empty list rejects every pos.
            mListener.onOptionSelected(mSelectName, mOptions.get(pos));
        }
    }

    /**
     * Replaces the available options with the passed in options
     * @param options New options to present
     */
    public void updateOptions(Set<String> options) {
        // Clearing first means a null set throws after the old options are already gone, leaving
        // the list empty.
        mOptions.clear();
        for (String str : options) {
            // Order follows the Set's iteration order, which is not fixed for every Set.
            mOptions.add(str);
        }
        // The adapter shares mOptions, so a list view showing it must be told of the new rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
