/*
 * Shows a digits-only field filled with the current quantity. Update hands the field text to
 * listener.update and Remove calls listener.remove, each after the dialog is dismissed. What the
 * listener does with the quantity is up to it.
 */
package com.cysavio.meat.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;

/**
 * Edits the quantity of a cart item, or removes the item, and reports the choice to its listener.
 */
public class CartEditDialogFragment extends DialogFragment {

    public interface CartEditListener {
        void update(String quantity);
        void remove();
    }

    private final CartEditListener listener;
    private final String quantity;

    /**
     * The listener and starting quantity are kept in fields and read when the dialog is built.
     */
    public CartEditDialogFragment(CartEditListener listener, String quantity) {
        this.listener = listener;
        this.quantity = quantity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText qty = new EditText(getActivity());
        // Limits the keyboard to numbers, so the text is digits or empty.
        qty.setInputType(InputType.TYPE_CLASS_NUMBER);
        qty.setText(quantity);
        // Puts the cursor after the existing text: for "3" the selection is set to 1.
        qty.setSelection(qty.getText().length());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Edit Quantity");
        builder.setView(qty);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // An empty field is handed on as 0, which the item's bounds check refuses.
                String text = qty.getText().toString();
                // The text is passed on as typed, so "12" calls update("12").
                listener.update(text.isEmpty() ? "0" : text);
            }
        });
        builder.setNegativeButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // Remove needs no value from the field.
                listener.remove();
            }
        });
        return builder.create();
    }
}
