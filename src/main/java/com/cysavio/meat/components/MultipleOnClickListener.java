package com.cysavio.meat.components;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Click listener that calls each added listener in the order they were added.
 */
public class MultipleOnClickListener implements View.OnClickListener {
    private final List<View.OnClickListener> listeners = new ArrayList<View.OnClickListener>();

    public void addOnClickListener(View.OnClickListener listener) {
        // No removal exists, so listeners live as long as this one. Duplicates run twice.
        listeners.add(listener);
    }

    @Override
    public void onClick(View v) {
        for (View.OnClickListener listener : listeners) {
            // A listener that throws stops the ones after it.
            listener.onClick(v);
        }
    }
}
