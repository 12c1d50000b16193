/*
 * Builds a menu row that serves as the login or logout entry, depending on
 * MainApplication.sIsUserLoggedIn. Every row view it creates is held weakly in a static list.
 * changeState sets the title of each live row to the login or logout string in upper case and
 * removes references whose view is gone. This list is separate from the one in LoginButton, so
 * changeState here updates only rows, never buttons.
 */
package com.syleria.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;
import com.syleria.MainApplication;
import com.syleria.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LoginRow extends CustomMenuRow {
    
    /**
     * Weak references keep rows from being held after their activity is gone; cleared entries are
     * removed only while changeState iterates.
     */
    public static final List<WeakReference<View>> sRowInstances = Collections.synchronizedList(new
        ArrayList<WeakReference<View>>());
    
    public static final JsonObject loginJson = new JsonObject();
    static {
        loginJson.addProperty("type", "drawer");
        loginJson.addProperty("method", "open");
        loginJson.addProperty("target", "/login");
    }

    public static final JsonObject logoutJson = new JsonObject();
    static {
        logoutJson.addProperty("type", "drawer");
        logoutJson.addProperty("method", "open");
        logoutJson.addProperty("target", "/logout");
    }

    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup layout,
            JsonObject json) throws Exception {
        View v = super.prepareWidget(meat_activity, layout, json);
        v.setId(R.id.loginRow);
        
        sRowInstances.add(new WeakReference<View>(v));
        // When logged out, the row keeps the title it was built with; only the logged-in case
        // needs a retitle at creation.
        if (MainApplication.sIsUserLoggedIn) {
            changeState(meat_activity);
        }
        
        v.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // The action runs through a new, unattached view: processAction receives it with
                // the logout or login JSON, and performClick fires whatever listener that call
                // set.
                View v = new View(meat_activity);
                if (MainApplication.sIsUserLoggedIn) {
                    StandardWidgetsHandler.processAction(meat_activity, v, logoutJson);
                    v.performClick();
                } else {
                    StandardWidgetsHandler.processAction(meat_activity, v, loginJson);
                    v.performClick();
                }
            }
        });
        return v;
    }

    @Override
    public void setAction(BasePageActivity activity, View view, JsonObject json) {
        // Do nothing
    }
    
    public static void changeState(BasePageActivity meat_activity) {
        synchronized(sRowInstances) {
            for (Iterator<WeakReference<View>> itr = sRowInstances.iterator();
                    itr.hasNext();) {
                WeakReference<View> ref = itr.next();
    
                // Each live view must contain a TextView with id bbmeat_row_title; a collected
                // view or null entry takes the removal branch instead.
                if (ref != null && ref.get() != null) {
                    // Update the title for the current login state
                    TextView v = (TextView) ref.get()
                            .findViewById(R.id.bbmeat_row_title);
                    StringBuilder builder = new StringBuilder();
                    if (MainApplication.sIsUserLoggedIn) {
                        builder.append(meat_activity.getString(R.string.logout));
                    } else {
                        builder.append(meat_activity.getString(R.string.login));
                    }
                    // Upper-casing uses the default locale, so a string Login displays as LOGIN.
                    v.setText(builder.toString().toUpperCase());
                } else {
                    // The widget has been garbage collected, remove from
                    // the weak reference list
                    itr.remove();
                }
            }
        }
    }
}
