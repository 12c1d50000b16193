/*
 * Shows a fixed prompt asking the user to rate the app. "Rate" opens this app's store listing
 * through an ACTION_VIEW intent. It first tries a market: URI, then the web store page, and if
 * neither resolves it shows a short toast. "No Thanks" only closes the dialog.
 */
package com.cysavio.meat.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

public class RateAppDialogFragment extends DialogFragment {
    public static final String RATE_APP_TAG = "com.bbmeat.rateappdialogfragment.tag";

    public static RateAppDialogFragment newInstance() {
        return new RateAppDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Give Us Feedback");
        builder.setMessage("Please give us your feedback by rating our app.");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent rateApp = new Intent(Intent.ACTION_VIEW);
                try {
                    // The package name of the host activity selects this app's listing, so the
                    // same code works in any app that embeds it.
                    rateApp.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    getActivity().startActivity(rateApp);
                } catch (ActivityNotFoundException e) {
                    // Fall back to the web store when no market app is installed
                    try {
                        rateApp.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                        getActivity().startActivity(rateApp);
                    } catch (ActivityNotFoundException e1) {
                        // Reached only when no activity can handle either URI.
                        Toast.makeText(getActivity(), "Sorry you need to install Google PlayStore to rate this app.", Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after success, after the fallback or after the toast, since both exceptions
                // are caught above.
                dismiss();
            }
        });
        builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }
}
