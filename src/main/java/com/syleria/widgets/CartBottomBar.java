/*
 * Inflates the cart footer and fills it from the widget JSON. It shows the order total with a
 * dollar prefix, loads the checkout image from the same object, and hides that image when the cart
 * is flagged empty.
 */
package com.syleria.widgets;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cysavio.meat.components.BBImageView;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.widgets.WidgetHandler;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.syleria.util.BasicUtil;

public class CartBottomBar extends WidgetHandler {
    @Override
    public View prepareWidget(BasePageActivity activity, ViewGroup layout, JsonObject object)
            throws Exception {
        LinearLayout bottomBarLayout =
                (LinearLayout) LayoutInflater.from(activity).inflate(
                        R.layout.cart_bottom_bar, layout, false);

        TextView totalView = (TextView) bottomBarLayout.findViewById(R.id.total);

        BBImageView checkoutImage = (BBImageView) bottomBarLayout.findViewById(R.id.checkout);

        // The "total" key is read unconditionally, so the JSON must include it.
        String totalValue = object.get("total").getAsString();
        // An empty total shows "$0.00"; any other value goes through prependDollar.
        totalView.setText(!TextUtils.isEmpty(totalValue) ? BasicUtil.prependDollar(totalValue)
                : "$0.00");

        // The whole widget object is passed so the image can read its own URL, at immediate load
        // priority. The next step passes true unless cartEmpty is present and true, so a missing
        // key keeps the button showing.
        checkoutImage.setUrl(object, Request.Priority.IMMEDIATE);
        
        // Hides the checkout button on a cart with empty items
        BasicUtil.setViewAppearance(object.has("cartEmpty") ? !object.get("cartEmpty").getAsBoolean() : true , checkoutImage);
        
        return bottomBarLayout;
    }

}
