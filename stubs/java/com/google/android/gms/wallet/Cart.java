// Stand-in for the Play Services wallet Cart.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/**
 * Not Parcelable here, unlike the real Cart.
 */
public final class Cart {
    String totalPrice;
    String currencyCode;
    final List<LineItem> lineItems = new ArrayList<LineItem>();

    public static Builder newBuilder() {
        return new Cart().new Builder();
    }

    public final class Builder {
        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public Builder addLineItem(LineItem item) {
            lineItems.add(item);
            return this;
        }

        public Cart build() {
            return Cart.this;
        }
    }
}
