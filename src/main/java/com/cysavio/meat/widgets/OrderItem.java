/*
 * Fills an inflated order summary layout with the order ID, order date, shipment date, status and
 * tracking number, each taken from the matching JSON field.
 */
package com.cysavio.meat.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.google.gson.JsonObject;

public class OrderItem extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        LinearLayout orderItemWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_order_item_widget, parent, false);

        // Check if we have the necessary data
        //Order ID
        if (json.has("orderID")){
            // Each field is optional, and a missing key leaves that TextView with whatever text
            // the layout gives it. Values are read with getAsString, so a present key must hold a
            // JSON primitive; a number, for example, shows in its string form.
            TextView orderID = (TextView) orderItemWidget.findViewById(R.id.order_id);
            orderID.setText(json.get("orderID").getAsString());
        }
        //Order Date
        if (json.has("orderDate")){
            TextView orderDate = (TextView) orderItemWidget.findViewById(R.id.order_date);
            orderDate.setText(json.get("orderDate").getAsString());
        }
        //Shipment Date
        if (json.has("shipmentDate")){
            TextView shipmentDate = (TextView) orderItemWidget.findViewById(R.id.shipment_date);
            shipmentDate.setText(json.get("shipmentDate").getAsString());
        }
        //Status
        if (json.has("status")){
            TextView status = (TextView) orderItemWidget.findViewById(R.id.status);
            status.setText(json.get("status").getAsString());
        }
        //Tracking Number
        if (json.has("trackingNumber")){
            TextView trackingNumber = (TextView) orderItemWidget.findViewById(R.id.tracking_number);
            trackingNumber.setText(json.get("trackingNumber").getAsString());
        }

        //Track Action
        if (json.has("trackAction")){
        }

        return orderItemWidget;
    }

    /**
     * Overrides the inherited setProperties with an empty body, so none of the base property
     * handling runs for this widget.
     */
    @Override
    public void setProperties(BasePageActivity activity, View view, ViewGroup container, JsonObject json) {

    }
}
