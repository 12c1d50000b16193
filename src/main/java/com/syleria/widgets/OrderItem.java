/*
 * Inflates an order summary row and fills its text fields from a JSON object. Each field is set
 * only when its key is present, so a missing key leaves the text the layout already has. Subtotal,
 * shipping and total pass through BasicUtil.prependDollar, while credit is shown as sent. The size
 * and margin overrides are empty, so nothing from the JSON changes this view's layout parameters.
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

public class OrderItem extends WidgetHandler {

	@Override
	public View prepareWidget(final BasePageActivity meat_activity, ViewGroup layout, JsonObject json)
			throws Exception {

		// Inflated against the parent with attachToRoot false, so the row is returned unattached
		// for the caller to add.
		LinearLayout orderItem = (LinearLayout) LayoutInflater.from(meat_activity).inflate(R.layout.order_item,
				layout, false);

		TextView orderId = (TextView) orderItem.findViewById(R.id.order_id);
		TextView submittedOn = (TextView) orderItem.findViewById(R.id.submitted_on);
		TextView itemCount = (TextView) orderItem.findViewById(R.id.item_count);
		TextView subTotal = (TextView) orderItem.findViewById(R.id.sub_total);
		TextView shipping = (TextView) orderItem.findViewById(R.id.shipping);
		TextView credit = (TextView) orderItem.findViewById(R.id.credit);
		TextView total = (TextView) orderItem.findViewById(R.id.total);
		TextView orderStatus = (TextView) orderItem.findViewById(R.id.order_status);

		// Values are read with Gson's getAsString, so a key that is present but holds a JSON null
		// or an object throws, and that exception leaves prepareWidget.
		if(json.has("orderID"))
			orderId.setText(json.get("orderID").getAsString());
		
		if(json.has("orderDate"))
			submittedOn.setText(json.get("orderDate").getAsString());

		if(json.has("itemCount"))
			itemCount.setText(json.get("itemCount").getAsString());

		if(json.has("subTotal"))
			subTotal.setText(BasicUtil.prependDollar(json.get("subTotal").getAsString()));

		if(json.has("shipping"))
			shipping.setText(BasicUtil.prependDollar(json.get("shipping").getAsString()));

		// Credit is not passed through prependDollar the way the other three amounts are.
		if(json.has("credit"))
			credit.setText(json.get("credit").getAsString());

		if(json.has("total"))
			total.setText(BasicUtil.prependDollar(json.get("total").getAsString()));
		
		if(json.has("status")) {
			orderStatus.setText(json.get("status").getAsString());
		}

		return orderItem;
	}

	/**
	 * Both overrides are left empty, so no size or margin from the JSON is applied to this row
	 * here.
	 */
	@Override
	public void setSize(BasePageActivity activity, View view, JsonObject json) {
		// Does nothing
	}

	@Override
	public void setMargin(BasePageActivity activity, View view, ViewGroup frame,
			JsonObject o) {
		// Does nothing
	}

}
