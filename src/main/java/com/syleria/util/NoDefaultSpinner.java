/*
 * Spinner that shows gray placeholder text until the user picks an item. setAdapter wraps the
 * given adapter in a dynamic proxy that intercepts only getView for negative positions. It then
 * uses reflection on AdapterView's position setters to force the selection to -1, so the closed
 * spinner draws the placeholder. mPlaceholderText is read whenever that view is built, so
 * setPlaceholderText takes effect at the next redraw.
 */
package com.syleria.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that starts with nothing selected and shows the placeholder text until a choice is made.
 */
public class NoDefaultSpinner extends Spinner {

    /**
     * Empty by default, so without setPlaceholderText the unselected spinner shows a blank gray
     * view.
     */
    private String mPlaceholderText = "";

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlaceholderText(String placeholderText) {
        mPlaceholderText = placeholderText;
    }

    /**
     * Wraps the adapter so that position -1 draws the placeholder, then selects -1 instead of the
     * first item. Every other call, getItem included, goes to the given adapter.
     */
    @Override
    public void setAdapter(final SpinnerAdapter adapter) {
        // The proxy exposes only SpinnerAdapter, so the spinner sees none of the adapter's other
        // interfaces or its class.
        super.setAdapter((SpinnerAdapter) Proxy.newProxyInstance(SpinnerAdapter.class.getClassLoader(),
                new Class[] { SpinnerAdapter.class }, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only getView with a negative position is replaced. getDropDownView is untouched,
                // so the open list shows only real items.
                if (method.getName().equals("getView") && (Integer) args[0] < 0) {
                    // A new TextView is built on each call; the convertView argument is ignored.
                    TextView placeholder = new TextView(getContext());
                    placeholder.setTextColor(Color.GRAY);
                    placeholder.setText(mPlaceholderText);
                    return placeholder;
                }
                try {
                    // Every other call goes to the real adapter, including getCount, getItem, and
                    // the equals and hashCode that Proxy routes through this handler.
                    return method.invoke(adapter, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so callers see the adapter's own exception.
                    throw e.getTargetException();
                }
            }
        }));
        // AdapterView keeps both selection setters package-private.
        try {
            // This must run after super.setAdapter, which selects position 0 when the adapter has
            // items. Setting both the next and the current position to -1 overrides that.
            Method next = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            next.setAccessible(true);
            next.invoke(this, -1);
            Method selected = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            selected.setAccessible(true);
            selected.invoke(this, -1);
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked, so setAdapter fails loudly instead of
            // leaving item 0 selected.
            throw new RuntimeException(e);
        }
    }
}
