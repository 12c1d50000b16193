// Stand-in for the Play Services MaskedWalletRequest.
package com.google.android.gms.wallet;

/**
 * Not Parcelable here, unlike the real MaskedWalletRequest, and no getters expose what the builder
 * sets.
 */
public final class MaskedWalletRequest {
    String merchantName;
    String currencyCode;
    String estimatedTotalPrice;
    boolean phoneNumberRequired;
    boolean shippingAddressRequired;
    boolean shouldRetrieveWalletObjects;
    Cart cart;

    public static Builder newBuilder() {
        return new MaskedWalletRequest().new Builder();
    }

    public final class Builder {
        public Builder setMerchantName(String name) {
            merchantName = name;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            phoneNumberRequired = required;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            shippingAddressRequired = required;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public Builder setShouldRetrieveWalletObjects(boolean retrieve) {
            shouldRetrieveWalletObjects = retrieve;
            return this;
        }

        public Builder setEstimatedTotalPrice(String price) {
            estimatedTotalPrice = price;
            return this;
        }

        public Builder setCart(Cart walletCart) {
            cart = walletCart;
            return this;
        }

        public MaskedWalletRequest build() {
            return MaskedWalletRequest.this;
        }
    }
}
