// Stand-in for the Play Services WalletFragmentOptions.
package com.google.android.gms.wallet.fragment;

/**
 * Not Parcelable here, unlike the real class, and environment and theme are stored but never read.
 */
public final class WalletFragmentOptions {
    int environment;
    int theme;
    int mode = SupportWalletFragment.MODE_BUY_BUTTON;
    WalletFragmentStyle style = new WalletFragmentStyle();

    public static Builder newBuilder() {
        return new WalletFragmentOptions().new Builder();
    }

    public final class Builder {
        public Builder setEnvironment(int walletEnvironment) {
            environment = walletEnvironment;
            return this;
        }

        public Builder setTheme(int walletTheme) {
            theme = walletTheme;
            return this;
        }

        public Builder setMode(int fragmentMode) {
            mode = fragmentMode;
            return this;
        }

        public Builder setFragmentStyle(WalletFragmentStyle fragmentStyle) {
            style = fragmentStyle;
            return this;
        }

        public WalletFragmentOptions build() {
            return WalletFragmentOptions.this;
        }
    }
}
