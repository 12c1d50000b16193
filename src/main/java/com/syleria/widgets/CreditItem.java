/*
 * Builds one credit row from a widget control: it inflates credit_item and fills its type, amount,
 * state and date text views from the optional keys kind, amount, state and date. The amount passes
 * through BasicUtil.prependDollar, and a missing key leaves that view with its layout text.
 */
package com.syleria.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.syleria.util.BasicUtil;

public class CreditItem extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup layout, JsonObject controlObj) throws Exception {
        // Inflated against layout without attaching it, so the layout's params apply and the
        // caller adds the returned row.
        LinearLayout item = (LinearLayout) LayoutInflater.from(meat_activity).inflate(R.layout.credit_item, layout, false);

        TextView type = (TextView) item.findViewById(R.id.type);
        TextView amount = (TextView) item.findViewById(R.id.amount);
        TextView state = (TextView) item.findViewById(R.id.state);
        TextView date = (TextView) item.findViewById(R.id.date);

        if(controlObj.has("kind")) { type.setText(controlObj.get("kind").getAsString()); }
        if(controlObj.has("amount")) { amount.setText(BasicUtil.prependDollar(controlObj.get("amount").getAsString())); }
        if(controlObj.has("state")) { state.setText(controlObj.get("state").getAsString()); }
        if(controlObj.has("date")) { date.setText(controlObj.get("date").getAsString()); }

        return item;
    }
}
