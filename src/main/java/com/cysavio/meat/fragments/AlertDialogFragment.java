/*
 * Builds a framework alert dialog from a title, a message and up to three buttons. newInstance
 * packs these into the fragment's argument Bundle and onCreateDialog reads them back, so the
 * content is rebuilt whenever the dialog is recreated. Each button may carry an action as a JSON
 * string. On click the dialog dismisses itself, parses that string, and hands it with a fresh View
 * to StandardWidgetsHandler.processAction. The host activity must be a BasePageActivity, because
 * the listener casts getActivity() to that type.
 */
package com.cysavio.meat.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class AlertDialogFragment extends DialogFragment {
    public static final String ALERT_TAG = "com.bbmeat.alertdialogfragment.tag";

    private static final String ALERT_TITLE = "com.bbmeat.alertdialogfragment.title";
    private static final String ALERT_MESSAGE = "com.bbmeat.alertdialogfragment.message";
    private static final String ALERT_BUTTONS = "com.bbmeat.alertdialogfragment.buttons";

    public static AlertDialogFragment newInstance(String title, String message, ArrayList<AlertButton> buttons) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        // Null inputs are left out of the Bundle rather than stored, so onCreateDialog can use
        // containsKey to decide whether to set each part; a null title gives a dialog with no
        // title.
        if (title != null) {
            args.putString(ALERT_TITLE, title);
        }

        if (message != null) {
            args.putString(ALERT_MESSAGE, message);
        }

        if (buttons != null) {
            args.putParcelableArrayList(ALERT_BUTTONS, buttons);
        }

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args != null && args.containsKey(ALERT_TITLE)) {
            builder.setTitle(args.getString(ALERT_TITLE));
        }

        if (args != null && args.containsKey(ALERT_MESSAGE)) {
            builder.setMessage(args.getString(ALERT_MESSAGE));
        }

        // Buttons map by position; for example, two buttons "Cancel" and "OK" become the negative
        // and neutral buttons, and no positive button is set.
        if (args != null && args.containsKey(ALERT_BUTTONS)) {
            ArrayList<AlertButton> buttons = args.getParcelableArrayList(ALERT_BUTTONS);
            int index = 0;
            // More than three buttons fails here, when the dialog is created, not in newInstance.
            if (buttons.size() > 3) {
                throw new RuntimeException("Android Framework alerts only support up to 3 buttons");
            } else {
                for (AlertButton button : buttons) {
                    String title = button.title;
                    // Declared final so the anonymous listener below can capture it; a button
                    // without an action only dismisses the dialog.
                    final String action = button.action_json;

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissing comes first, so the dialog closes even if parsing or the
                            // action then throws.
                            dismiss();

                            if (action != null) {
                                View v = new View(getActivity());
                                // The cast requires the action string to be a JSON object; any
                                // other JSON value raises a ClassCastException.
                                JsonObject actionJson = (JsonObject) new JsonParser().parse(action);

                                StandardWidgetsHandler.processAction((BasePageActivity) getActivity(), v, actionJson);

                                // The click is fired on the throwaway View passed to
                                // processAction, so whatever that call attaches to the view runs
                                // now.
                                v.performClick();
                            }
                        }
                    };

                    // Buttons are assigned in order: negative, neutral, positive
                    switch (index) {
                        case 0: {
                            builder.setNegativeButton(title, listener);
                            break;
                        }

                        case 1: {
                            builder.setNeutralButton(title, listener);
                            break;
                        }

                        case 2: {
                            builder.setPositiveButton(title, listener);
                            break;
                        }

                        default: {
                            break;
                        }
                    }

                    index ++;
                }
            }
        }

        return builder.create();
    }

    /**
     * Button label and optional action JSON, made Parcelable so a list of them can travel in the
     * fragment arguments.
     */
    public static class AlertButton implements Parcelable {
        String title;
        String action_json;

        public AlertButton(String title) {
            this(title, null);
        }

        public AlertButton(String title, String action_json) {
            this.title = title;
            this.action_json = action_json;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other swaps title and action.
         */
        private AlertButton(Parcel in) {
            title = in.readString();
            action_json = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(title);
            out.writeString(action_json);
        }

        public static final Creator<AlertButton> CREATOR = new Parcelable.Creator<AlertButton>() {
            @Override
            public AlertButton createFromParcel(Parcel in) {
                return new AlertButton(in);
            }

            @Override
            public AlertButton[] newArray(int size) {
                return new AlertButton[size];
            }
        };
    }
}
