/*
 * Turns a JSON checkout description into a Google Wallet cart builder priced in US dollars.
 * makeCart reads the order total, uses Gson to turn the product array into MCartItem objects, and
 * makes each item a line item. Every item's shipping is added up into one extra shipping line. The
 * builder is returned unbuilt, so the caller can still change it before calling build.
 */
package com.cysavio.meat.utils;

import android.text.TextUtils;

import com.cysavio.meat.model.cart.cartitem.MCartItem;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.LineItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class GoogleWalletUtils {
    public static Cart.Builder makeCart(JsonObject googleInfo) {

        // A null input gives null rather than an empty cart, so callers must check before using
        // the builder.
        if (googleInfo == null) {
            return null;
        }

        String total = null;

        // A primitive top-level total wins, and summary.total is read only when there is none. If
        // neither exists, total stays null and is still passed to setTotalPrice.
        if (googleInfo.has("total") && googleInfo.get("total").isJsonPrimitive()) {
            total = googleInfo.get("total").getAsString();
        } else if (googleInfo.has("summary") && googleInfo.get("summary").isJsonObject()) {
            JsonObject summary = googleInfo.get("summary").getAsJsonObject();

            if (summary.has("total") && summary.get("total").isJsonPrimitive()) {
                total = summary.get("total").getAsString();
            }
        }

        GsonBuilder gb = new GsonBuilder();
        Gson gson = gb.create();

        List<MCartItem> cartItemList = null;

        // A missing or non-array products entry leaves the list null. The cart then gets no item
        // lines and, since shipping comes only from items, no shipping line either.
        if (googleInfo.has("products") && googleInfo.get("products").isJsonArray()) {
            cartItemList = gson.fromJson(googleInfo.get("products").getAsJsonArray(), new TypeToken<List<MCartItem>>(){}.getType());
        }

        Cart.Builder cartBuilder = Cart.newBuilder()
                    .setTotalPrice(total)
                    .setCurrencyCode("USD");



        BigDecimal shipping = BigDecimal.ZERO;

        if (cartItemList != null) {
            for (MCartItem item : cartItemList) {
                LineItem.Builder lineItemBuilder = LineItem.newBuilder();

                lineItemBuilder.setCurrencyCode("USD");

                if (!TextUtils.isEmpty(item.getTitle())) {
                    lineItemBuilder.setDescription(item.getTitle());
                }

                if (!TextUtils.isEmpty(item.getQuantity())) {
                    lineItemBuilder.setQuantity(item.getQuantity());
                }

                if (item.getPrice() != null) {
                    if (!TextUtils.isEmpty(item.getPrice().getPer_item())) {
                        lineItemBuilder.setUnitPrice(item.getPrice().getPer_item());
                    }

                    if (!TextUtils.isEmpty(item.getPrice().getFor_all())) {
                        lineItemBuilder.setTotalPrice(item.getPrice().getFor_all());
                    }

                    String shippingCost = null;

                    // For each item, _bb_shipping takes precedence over shipping. An empty
                    // _bb_shipping falls back to shipping.
                    if (!TextUtils.isEmpty(item.getPrice().get_bb_shipping())) {
                        shippingCost = item.getPrice().get_bb_shipping();
                    } else if (!TextUtils.isEmpty(item.getPrice().getShipping())) {
                        shippingCost = item.getPrice().getShipping();
                    }

                    if (!TextUtils.isEmpty(shippingCost)) {
                        BigDecimal cost = BigDecimal.ZERO;
                        try {
                            // Trimming accepts padded values such as " 2.5 ". Text that BigDecimal
                            // cannot parse counts as zero instead of failing the whole cart.
                            cost = new BigDecimal(shippingCost.trim());
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                        // BigDecimal keeps the running sum exact: items with shipping "2.5" and
                        // "3" sum to 5.5 with no float drift.
                        shipping = shipping.add(cost);
                    }
                }

                cartBuilder.addLineItem(lineItemBuilder.build());
            }
        }

        // A zero sum adds no shipping line. The sum is exact and shown with two decimals, so 5
        // becomes "5.00".
        if (shipping.signum() != 0) {
            // Any non-zero sum gets a line, a negative one included. HALF_UP at two places turns
            // 5.5 into "5.50" and 1.005 into "1.01".
            String shippingString = shipping.setScale(2, RoundingMode.HALF_UP).toPlainString();

            LineItem.Builder lineItemBuilder = LineItem.newBuilder();
            lineItemBuilder
                    .setCurrencyCode("USD")
                    .setDescription("Shipping")
                    .setRole(LineItem.Role.SHIPPING)
                    .setTotalPrice(shippingString);
            cartBuilder.addLineItem(lineItemBuilder.build());
        }

        return cartBuilder;
    }
}
