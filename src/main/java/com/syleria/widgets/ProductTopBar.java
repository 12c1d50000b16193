/*
 * Fills in a product header from JSON: the title converted from HTML, sale and list prices with a
 * dollar sign added, the list price struck through, and a "save N%" badge built the same way as in
 * the grid item. The size, margin and padding overrides are all empty, so the JSON does not change
 * this view's layout.
 */
package com.syleria.widgets;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.syleria.util.BasicUtil;

public class ProductTopBar extends WidgetHandler{

	@Override
	public View prepareWidget(BasePageActivity activity, ViewGroup layout, JsonObject json)
			throws Exception {

		RelativeLayout productTopBar = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.product_topbar, layout, false);

		TextView productName = (TextView) productTopBar.findViewById(R.id.product_name);

		TextView salePrice = (TextView) productTopBar.findViewById(R.id.salePrice);

		TextView listPrice = (TextView) productTopBar.findViewById(R.id.listPrice);

		TextView offer = (TextView) productTopBar.findViewById(R.id.offer);

		if(json.has("title")) 
			productName.setText(BasicUtil.convertFromHtmlToReadableText(json.get("title").getAsString()));

		String sPrice = null;
		if(json.has("salePrice"))
			sPrice = json.get("salePrice").getAsString();

		String lPrice = null;
		if(json.has("listPrice"))
			lPrice = json.get("listPrice").getAsString();
		
		// Null or empty prices are skipped, so the layout's own text stays.
		if(!TextUtils.isEmpty(sPrice))
			salePrice.setText(BasicUtil.prependDollar(sPrice));
		
		if(!TextUtils.isEmpty(lPrice)) {
			listPrice.setText(BasicUtil.prependDollar(lPrice));
			listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// getSavedPercentage gets the raw prices, without the dollar sign. A result of -1 hides
		// the badge.
		int percentage = BasicUtil.getSavedPercentage(lPrice, sPrice);	
		
		if(percentage != -1) {
			if(offer.getVisibility() != View.VISIBLE) 
				offer.setVisibility(View.VISIBLE);
			
			String save = activity.getString(R.string.save) + "\n";
			String percentageValue = percentage + "%";

			SpannableStringBuilder sb  = new SpannableStringBuilder();
			sb.append(save);
			sb.append(percentageValue);
			// The style span covers only the percentage part, which starts right after the save
			// text and its newline.
			sb.setSpan(new TextAppearanceSpan(activity, R.style.OfferLabelPercentage), 
					save.length(), save.length() + percentageValue.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			offer.setText(sb);
			
		} else {
			offer.setVisibility(View.GONE);
		}
		
		return productTopBar;
	}
	
	/**
	 * These three overrides are left empty, so no size, margin or padding from the JSON is applied
	 * to the bar.
	 */
	@Override
	public void setSize(BasePageActivity activity, View view, JsonObject o) {
		// Does not do anything
	}
	
	@Override
	public void setMargin(BasePageActivity activity, View view, ViewGroup frame,
			JsonObject o) {
		// Does not do anything
	}
	
	@Override
	public void setPadding(BasePageActivity activity, View view, JsonObject o) {
		// Does not do anything
	}

}
