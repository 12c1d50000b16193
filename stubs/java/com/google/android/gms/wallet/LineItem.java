// Stand-in for the Play Services wallet LineItem.
package com.google.android.gms.wallet;

/**
 * Not Parcelable here, unlike the real LineItem.
 */
public final class LineItem {
    String currencyCode;
    String description;
    String quantity;
    String unitPrice;
    String totalPrice;
    int role;

    /**
     * Only SHIPPING is defined here, while the real Role also has REGULAR and TAX.
     */
    public interface Role {
        int SHIPPING = 2;
    }

    public static Builder newBuilder() {
        return new LineItem().new Builder();
    }

    public final class Builder {
        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public Builder setDescription(String text) {
            description = text;
            return this;
        }

        public Builder setQuantity(String count) {
            quantity = count;
            return this;
        }

        public Builder setUnitPrice(String price) {
            unitPrice = price;
            return this;
        }

        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setRole(int itemRole) {
            role = itemRole;
            return this;
        }

        public LineItem build() {
            return LineItem.this;
        }
    }
}
