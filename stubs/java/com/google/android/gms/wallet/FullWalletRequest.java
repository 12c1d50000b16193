// Stand-in for the Play Services FullWalletRequest.
package com.google.android.gms.wallet;

/**
 * Not Parcelable here, unlike the real FullWalletRequest.
 */
public final class FullWalletRequest {
    String googleTransactionId;
    Cart cart;

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public final class Builder {
        public Builder setGoogleTransactionId(String id) {
            googleTransactionId = id;
            return this;
        }

        public Builder setCart(Cart walletCart) {
            cart = walletCart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
