/*
 * Builds a product grid cell from JSON. It fills in the name and category after HTML conversion,
 * the sale price, a struck-through list price, a discount badge, and an image that BBImageView
 * loads from the same JSON. Events products are restyled first, with grey backgrounds and an
 * orange sale price. The badge percentage comes from BasicUtil.getSavedPercentage on the list and
 * sale prices, and a result of -1 hides the badge. setSize changes only the width.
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

import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.syleria.util.BasicUtil;

public class ProductItem extends WidgetHandler {

	@Override
	public View prepareWidget(BasePageActivity activity, ViewGroup layout, JsonObject json)
			throws Exception {

		RelativeLayout productGridItem = (RelativeLayout) LayoutInflater.from(activity).inflate(
				R.layout.product_grid_item, layout, false);

		TextView productName = (TextView) productGridItem.findViewById(R.id.product_name);

		TextView salePrice = (TextView) productGridItem.findViewById(R.id.salePrice);

		TextView listPrice = (TextView) productGridItem.findViewById(R.id.listPrice);

		TextView categoryName = (TextView) productGridItem.findViewById(R.id.category_name);

		TextView offer = (TextView) productGridItem.findViewById(R.id.offer);

		BBImageView productImage = (BBImageView) productGridItem.findViewById(R.id.image);
		
		// Only colours and backgrounds change here, so the text set further down is unaffected by
		// this call order.
		if(json.has("isEventsProduct") && json.get("isEventsProduct").getAsBoolean()) {
			changeToEventsStyle(offer, salePrice, productGridItem, activity);
		}

		if(json.has("title"))
			productName.setText(BasicUtil.convertFromHtmlToReadableText(json.get("title").getAsString()));

		// A missing key leaves null, and TextUtils.isEmpty treats null and "" alike, so neither
		// one sets the text. Prices are shown as sent, without prependDollar.
		String sPrice = null;
		if(json.has("salePrice"))
			sPrice = json.get("salePrice").getAsString();

		String lPrice = null;
		if(json.has("listPrice"))
			lPrice = json.get("listPrice").getAsString();

		if(!TextUtils.isEmpty(sPrice))
			salePrice.setText(sPrice);

		if(!TextUtils.isEmpty(lPrice)) {
			listPrice.setText(lPrice);
			// ORs in the strike-through flag so the paint flags already set are kept.
			listPrice.setPaintFlags(listPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		// The category is converted from HTML, then upper-cased. A missing or empty category hides
		// the view with GONE.
		if(json.has("category") && !TextUtils.isEmpty(json.get("category").getAsString())) {
			String category = BasicUtil.convertFromHtmlToReadableText(json.get("category").getAsString()).toUpperCase();
			categoryName.setText(category);
		} else {
			categoryName.setVisibility(View.GONE);
		}

		// Either price may still be null here. Any result other than -1 shows the badge.
		int percentage = BasicUtil.getSavedPercentage(lPrice, sPrice);
		if(percentage != -1) {
			if(offer.getVisibility() != View.VISIBLE) 
				offer.setVisibility(View.VISIBLE);

			// With save text S and percentage 25, the builder holds S + "\n" + "25%". The span
			// runs from S.length()+1 to S.length()+4, so only "25%" gets the OfferLabelPercentage
			// style.
			String save = activity.getString(R.string.save) + "\n";
			String percentageValue = percentage + "%";

			SpannableStringBuilder sb  = new SpannableStringBuilder();
			sb.append(save);
			sb.append(percentageValue);
			sb.setSpan(new TextAppearanceSpan(activity, R.style.OfferLabelPercentage), 
					save.length(), save.length() + percentageValue.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			offer.setText(sb);

		} else {
			offer.setVisibility(View.GONE);
		}

		// The whole JSON object is passed in, and BBImageView reads the image fields from it.
		productImage.setUrl(json);

		return productGridItem;
	}

	@Override
	public void setSize(BasePageActivity activity, View view, JsonObject o) {
		// The width is set only when "size" is present and calculateSize returns a non-null array.
		// The height is left as the layout defines it.
		int[] size = null;
		if(o.has("size")) {
			size = calculateSize(activity, o.getAsJsonObject("size"));
		}
		if(size != null) {
			view.getLayoutParams().width = size[0];
		}
	}

	@Override
	public void setMargin(BasePageActivity activity, View view, ViewGroup frame,
			JsonObject o) {
		// Does nothing
	}
	
	/**
	 * Greys the cell and badge backgrounds and colours the sale price orange for events products.
	 */
	private void changeToEventsStyle(TextView offer, TextView salePrice, RelativeLayout root, BasePageActivity activity) {
		root.setBackgroundResource(R.color.product_grid_background_gray);
		offer.setBackgroundResource(R.drawable.offer_background_gray);
		salePrice.setTextColor(activity.getResources().getColor(R.color.product_grid_price_orange));
	}

}
