package com.cysavio.meat.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that tells its registered listeners whenever it scrolls.
 */
public class CustomScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScrollChanged();
    }

    private final List<OnScrollListener> listeners = new ArrayList<OnScrollListener>();

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        // Duplicates are allowed; a listener added twice is called twice.
        listeners.add(listener);
    }

    public void removeScrollListener(OnScrollListener listener) {
        // Removes one occurrence only.
        listeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first, so the view has scrolled before listeners hear of it.
        super.onScrollChanged(l, t, oldl, oldt);
        // Iterates over a copy: a listener may remove itself while it is called.
        for (OnScrollListener listener : new ArrayList<OnScrollListener>(listeners)) {
            listener.onScrollChanged();
        }
    }
}
