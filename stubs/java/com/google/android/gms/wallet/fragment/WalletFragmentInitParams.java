// Stand-in for the Play Services WalletFragmentInitParams.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;

/**
 * Not Parcelable here, unlike the real WalletFragmentInitParams.
 */
public final class WalletFragmentInitParams {
    int maskedWalletRequestCode = -1;
    MaskedWallet maskedWallet;
    MaskedWalletRequest maskedWalletRequest;
    String accountName;

    public static Builder newBuilder() {
        return new WalletFragmentInitParams().new Builder();
    }

    public final class Builder {
        public Builder setMaskedWalletRequestCode(int requestCode) {
            maskedWalletRequestCode = requestCode;
            return this;
        }

        public Builder setMaskedWallet(MaskedWallet wallet) {
            maskedWallet = wallet;
            return this;
        }

        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            maskedWalletRequest = request;
            return this;
        }

        public Builder setAccountName(String name) {
            accountName = name;
            return this;
        }

        public WalletFragmentInitParams build() {
            return WalletFragmentInitParams.this;
        }
    }
}
