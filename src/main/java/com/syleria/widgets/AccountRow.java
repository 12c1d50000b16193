/*
 * Builds the account menu row and keeps its title in step with the login flag in MainApplication.
 * Each row view that prepareWidget creates is added to a shared static list of weak references.
 * changeState walks that list to relabel every live row and prunes rows that were collected. A
 * click does not navigate directly: it binds one of two prebuilt drawer actions to a throwaway
 * view and clicks that view.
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

public class AccountRow extends CustomMenuRow {
    /**
     * Weak references let rows from finished pages be garbage collected; the synchronized wrapper
     * covers single add calls, but iteration must still lock the list, as changeState does.
     */
    public final static List<WeakReference<View>> sRowInstances =
            Collections.synchronizedList(new ArrayList<WeakReference<View>>());
    /**
     * Built once in a static initializer and shared by every row, so it must not be mutated per
     * click.
     */
    public final static JsonObject accountJson = new JsonObject();
    static {
        accountJson.addProperty("type", "drawer");
        accountJson.addProperty("method", "open");
        accountJson.addProperty("target", "/account");
    }
    public final static JsonObject loginJson = new JsonObject();
    static {
        loginJson.addProperty("type", "drawer");
        loginJson.addProperty("method", "open");
        loginJson.addProperty("target", "/login");
    }
    
    /**
     * Left empty, so no action from the widget JSON is bound here; the click listener set in
     * prepareWidget supplies the behaviour instead.
     */
    @Override
    public void setAction(final BasePageActivity meat_activity, View actionView,
            JsonObject object) {
    }
    
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, JsonObject object) throws Exception {
        final View container = super.prepareWidget(meat_activity, parent, object);
        container.setId(R.id.accountRow);
        // Registered before the login check so that the changeState call below also relabels this
        // new row.
        sRowInstances.add(new WeakReference<>(container));
        
        // changeState relabels every registered row, not just this one.
        if (MainApplication.sIsUserLoggedIn) {
            changeState(meat_activity);
        }

        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // processAction attaches the chosen action to this unattached view, and
                // performClick then fires it at once.
                View tempView = new View(meat_activity);
                // Logged-in users get accountJson, which opens /account; others get loginJson,
                // which opens /login.
                if (MainApplication.sIsUserLoggedIn) {
                    StandardWidgetsHandler.processAction(meat_activity, tempView, accountJson);
                    tempView.performClick();
                } else {
                    StandardWidgetsHandler.processAction(meat_activity, tempView, loginJson);
                    tempView.performClick();
                }
            }
        });
        return container;
    }
    
    public static void changeState(BasePageActivity meat_activity) {
        // Locks on the list itself because a synchronized list's iterator is not guarded on its
        // own; it.remove() is also done under this lock.
        synchronized (sRowInstances) {
            Iterator<WeakReference<View>> it = sRowInstances.iterator();
            while (it.hasNext()) {
                WeakReference<View> ref = it.next();
                if (ref != null && ref.get() != null) {
                    TextView title = (TextView) ref.get().findViewById(R.id.bbmeat_row_title);
                    // Logged in gives my_account and logged out gives create_account, each
                    // upper-cased.
                    title.setText((MainApplication.sIsUserLoggedIn ?
                            meat_activity.getString(R.string.my_account) :
                            meat_activity.getString(R.string.create_account)).toUpperCase());
                } else {
                    it.remove();
                }
            }
        }
    }
}
