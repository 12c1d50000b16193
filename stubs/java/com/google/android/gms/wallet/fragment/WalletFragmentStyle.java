// Stand-in for the Play Services WalletFragmentStyle.
package com.google.android.gms.wallet.fragment;

import android.view.ViewGroup;

public final class WalletFragmentStyle {
    /**
     * Never read, because the button label is fixed.
     */
    int buyButtonText;
    int buyButtonWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    public WalletFragmentStyle setBuyButtonText(int text) {
        buyButtonText = text;
        return this;
    }

    public WalletFragmentStyle setBuyButtonWidth(int width) {
        buyButtonWidth = width;
        return this;
    }
}
