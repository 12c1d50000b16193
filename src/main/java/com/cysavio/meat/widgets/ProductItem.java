/*
 * Builds a product listing tile: title, sale and list prices, availability notice, product image
 * with an optional online-only badge, and a tinted row indicator. The "asset" key picks one of two
 * layouts, ProductItem by default, and JSON colours then restyle the texts, the indicator and the
 * outer background. Unless "hasBorder" is true, the inner container is detached from its outer
 * frame and returned alone, which drops the outer background that acts as a border.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.cysavio.toolkit.util.BasicUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ProductItem extends WidgetHandler {
    /**
     * Maps each accepted "asset" name to its layout resource. It is built once and made read-only.
     */
    private static final Map<String, Integer> assets;

    static {
        Map<String, Integer> map = new HashMap<>();
        map.put("ProductItem", R.layout.bbmeat_product_item_widget);
        map.put("ProductItemCell", R.layout.bbmeat_product_item_cell_widget);
        assets = Collections.unmodifiableMap(map);
    }

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent, JsonObject json) throws Exception {
        // An "asset" value not in the map yields null, and unboxing that to int throws
        // NullPointerException.
        int asset = assets.get(json.has("asset") ? json.get("asset").getAsString() : "ProductItem");
        ViewGroup productItemContainer = (ViewGroup)meat_activity.getLayoutInflater().inflate(asset, parent, false);
        ViewGroup productItem = (ViewGroup)productItemContainer.findViewById(R.id.product_item_container);

        TextView productTitle = (TextView)productItem.findViewById(R.id.bbmeat_product_title);
        if (json.has("title")) {
            // HTML entities in the title are decoded, so "Salt &amp; Pepper" shows as "Salt &
            // Pepper".
            productTitle.setText(StringEscapeUtils.unescapeHtml4(json.get("title").getAsString()));
        }

        TextView salePrice = (TextView)productItem.findViewById(R.id.bbmeat_product_sale_price);
        TextView listPrice = (TextView)productItem.findViewById(R.id.bbmeat_product_list_price);
        String listPriceText = "";
        String salePriceText = "";

        // A non-empty sale price shows both prices. With salePrice "$5" and listPrice "$8", the
        // sale view reads "$5" and the list view reads the reg-price prefix followed by "$8". An
        // empty sale price hides the sale view and clears the list view's margins so that it sits
        // flush.
        if (json.has("salePrice")){
            if (!BasicUtil.empty(json.get("salePrice").getAsString())) {
                salePriceText = json.get("salePrice").getAsString();
                listPriceText = meat_activity.getString(R.string.bbmeat_regPricePrefix);
                salePrice.setVisibility(View.VISIBLE);
            } else {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) listPrice.getLayoutParams();
                llp.setMargins(0, 0, 0, 0);
                listPrice.setLayoutParams(llp);
                salePrice.setVisibility(View.GONE);
            }
        }

        if (json.has("listPrice")) {
            if (!BasicUtil.empty(json.get("listPrice").getAsString())){
                listPriceText += json.get("listPrice").getAsString();
                listPrice.setVisibility(View.VISIBLE);
            } else {
                listPrice.setVisibility(View.GONE);
            }
        }

        // Both texts are set even when no price key exists, which leaves them as empty strings.
        listPrice.setText(listPriceText);
        salePrice.setText(salePriceText);

        TextView availability = (TextView)productItem.findViewById(R.id.bbmeat_product_notice);
        if (!BasicUtil.empty(json.get("availability"))){
            availability.setText(json.get("availability").getAsString());
            availability.setVisibility(View.VISIBLE);
        } else {
            availability.setVisibility(View.GONE);
        }

        RelativeLayout productImageFrame = (RelativeLayout) productItem.findViewById(R.id.bbmeat_product_item_frame);

        BBImageView icon = (BBImageView)productItem.findViewById(R.id.bbmeat_product_item_icon);
        // Only the default layout gets a fixed image size: a fifth of the screen width (1080 px
        // gives 216 px), with a height that fills the tile when "size" is given and 80 dp
        // otherwise.
        if (asset == assets.get("ProductItem")) {
            icon.getLayoutParams().width = (int) (meat_activity.getResources().getDisplayMetrics().widthPixels / 5.0);
            if (json.has("size")) {
                icon.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                icon.getLayoutParams().height = MeatUtils.dpToPx(80, meat_activity);
            }
        }
        // Either "imageSource" or "image" enables loading. With neither, the icon is hidden and no
        // request is made.
        if (!json.has("imageSource") && !json.has("image")) {
            icon.setVisibility(View.GONE);
        } else {
            Request.Priority priority = MeatUtils.priorityFromJson(json);
            if (priority == null) {
                priority = Request.Priority.LOW;
            }
            icon.setUrl(json, priority);
        }

        if (json.has("onlineOnly") && json.get("onlineOnly").getAsBoolean()){
            ImageView onlineOnlyBadge = new ImageView(meat_activity);
            onlineOnlyBadge.setScaleType(ImageView.ScaleType.FIT_XY);
            onlineOnlyBadge.setImageResource(R.drawable.online_only);
            // The badge is 50 by 25 raw pixels, not dp, and is pinned to the frame's top-left
            // corner over the image.
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(50,25);
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            badgeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            productImageFrame.addView(onlineOnlyBadge, badgeParams);
        }

        ImageView indicator = (ImageView) productItem.findViewById(R.id.bbmeat_row_indicator);
        // The indicator is tinted black by default and tinted again below if colours are given.
        // The null check lets a layout without an indicator pass.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        if (indicator != null) {
            indicator.setColorFilter(filter);
            if (json.has("size") && json.getAsJsonObject("size").has("height")){
                // The indicator height is a fifth of the computed tile height, so 300 px gives 60
                // px.
                indicator.getLayoutParams().height = (int)(calculateSize(meat_activity, json.getAsJsonObject("size"))[1]/5.0);
            }
        }
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            int borderColor = Color.BLACK;
            // The border colour key is chosen in the order "border", "separator", "seperator".
            // Only the first one present is read, and black is kept if none is.
            if (colors.has("border")) {
                borderColor = retrieveColor("border", borderColor, pageColors, globalColors, colors);
            } else if (colors.has("separator")) {
                borderColor = retrieveColor("separator", borderColor, pageColors, globalColors, colors);
            } else if (colors.has("seperator")) {
                borderColor = retrieveColor("seperator", borderColor, pageColors, globalColors, colors);
            }

            int titleColor = retrieveColor("title", Color.BLACK, pageColors, globalColors, colors);
            int listPriceColor = retrieveColor("listPrice", Color.GRAY, pageColors, globalColors, colors);
            int salePriceColor = retrieveColor("salePrice", Color.RED, pageColors, globalColors, colors);
            int indicatorColor = retrieveColor("indicator", Color.BLACK, pageColors, globalColors, colors);

            productTitle.setTextColor(titleColor);
            listPrice.setTextColor(listPriceColor);
            salePrice.setTextColor(salePriceColor);
            // The border colour paints the outer container, which only shows as a border when the
            // outer container is the view returned.
            productItemContainer.setBackgroundColor(borderColor);
            if (indicator != null) {
                PorterDuffColorFilter filter1 = new PorterDuffColorFilter(indicatorColor, PorterDuff.Mode.MULTIPLY);
                indicator.setColorFilter(filter1);
            }
        }
        if (!json.has("hasBorder") || !json.get("hasBorder").getAsBoolean()) {
            // The inner view must be removed from its parent before it is returned, because
            // Android refuses to add a view that already has a parent to another container.
            productItemContainer.removeView(productItem);
            productItemContainer = productItem;
        }
        return productItemContainer;
    }

}
