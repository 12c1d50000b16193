/*
 * Inflates a one-line text row and sets its text to the JSON "title" only when that title is
 * present and not empty.
 */
package com.syleria.widgets;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;

public class ProductDetailRow extends WidgetHandler {

	@Override
	public View prepareWidget(BasePageActivity meat_activity, ViewGroup frame,
			JsonObject o) throws Exception {
		// The root of this layout must be a TextView for the cast to succeed.
		TextView view = (TextView) meat_activity.getLayoutInflater().inflate(R.layout.product_detail_row, frame, false);
		if (o.has("title") && !TextUtils.isEmpty(o.get("title").getAsString())) {
			view.setText(o.get("title").getAsString());
		}
		return view;
	}

}
