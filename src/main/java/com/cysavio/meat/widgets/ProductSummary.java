/*
 * Fills a product summary layout from JSON: the title with HTML entities decoded, the sale and
 * list prices, the product ID, an availability notice and optional text colours. Each text view is
 * shown only when its field is present and non-empty.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.toolkit.util.BasicUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ProductSummary extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        // The layout is inflated without attaching it, and the caller adds it to the parent.
        LinearLayout productSummaryWidget = (LinearLayout) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_product_summary_widget, parent, false);

        TextView productTitle = (TextView) productSummaryWidget.findViewById(R.id.bbmeat_product_title);
        // An absent or empty title leaves the view's visibility as the layout sets it.
        if ( json.has("title") && !BasicUtil.empty(json.get("title").getAsString()) ) {
            productTitle.setVisibility(View.VISIBLE);
            productTitle.setText(StringEscapeUtils.unescapeHtml4(json.get("title").getAsString()));
        }

        TextView salePrice = (TextView) productSummaryWidget.findViewById(R.id.bbmeat_product_sale_price);
        TextView listPrice = (TextView) productSummaryWidget.findViewById(R.id.bbmeat_product_list_price);
        String listPriceText ="";
        String salePriceText = "";
        // With a sale price, the list price text starts with the regular-price prefix. For
        // example, sale "9.99" and list "12.99" show "9.99" and the prefix followed by "12.99".
        if ( json.has("salePrice") && !BasicUtil.empty(json.get("salePrice").getAsString()) ) {
            salePriceText = json.get("salePrice").getAsString();
            listPriceText = meat_activity.getString(R.string.bbmeat_regPricePrefix);
            salePrice.setVisibility(View.VISIBLE);
        }else{
            //if there is no sales price then there is no need for the list price prefix string
            //or the layout parameter for the sale price view
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)listPrice.getLayoutParams();
            // Without a sale price, the list price margins are zeroed and the sale view is hidden.
            llp.setMargins(0, 0, 0, 0);
            listPrice.setLayoutParams(llp);
            salePrice.setVisibility(View.GONE);
        }
        // The list price is appended to either the prefix or an empty string. The list view is
        // hidden when "listPrice" is missing, even if a sale price exists.
        if ( json.has("listPrice") && !BasicUtil.empty(json.get("listPrice").getAsString()) ) {
            listPriceText += json.get("listPrice").getAsString();
            listPrice.setVisibility(View.VISIBLE);
        }else{
            listPrice.setVisibility(View.GONE);
        }
        listPrice.setText(listPriceText);
        salePrice.setText(salePriceText);

        // The product ID view is shown only for a non-empty ID; otherwise it keeps its layout
        // visibility.
        if ( json.has("productID") && !BasicUtil.empty(json.get("productID").getAsString()) ) {
            TextView productId = (TextView) productSummaryWidget.findViewById(R.id.bbmeat_product_id);
            productId.setVisibility(View.VISIBLE);
            productId.setText(json.get("productID").getAsString());
        }

        TextView availability = (TextView) productSummaryWidget.findViewById(R.id.bbmeat_product_notice);
        // Availability is tested with BasicUtil.empty on the raw element, without the json.has
        // check that the other fields use.
        if ( !BasicUtil.empty(json.get("availability")) ) {
            availability.setText(json.get("availability").getAsString());
            availability.setVisibility(View.VISIBLE);
        } else {
            availability.setVisibility(View.GONE);
        }

        // Text colours change only when "colors" is given, with fallbacks of black for the title,
        // gray for the list price and red for the sale price.
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            // Each colour reads its own key, as in a product item.
            int titleColor = retrieveColor("title", Color.BLACK, pageColors, globalColors, colors);
            int listColor = retrieveColor("listPrice", Color.GRAY, pageColors, globalColors, colors);
            int saleColor = retrieveColor("salePrice", Color.RED, pageColors, globalColors, colors);

            productTitle.setTextColor(titleColor);
            listPrice.setTextColor(listColor);
            salePrice.setTextColor(saleColor);
        }

        return productSummaryWidget;
    }
}
