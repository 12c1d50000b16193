// Stand-in for the Play Services wallet screens: returns the masked or full wallet a test set, otherwise cancels.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class WalletActivity extends Activity {
    static final String EXTRA_FULL_WALLET_REQUESTED = "com.google.android.gms.wallet.fullWalletRequested";
    private static MaskedWallet maskedWallet;
    private static FullWallet fullWallet;

    /** Test hook: the masked wallet the user picks; null (the default) cancels. */
    public static void setMaskedWallet(MaskedWallet wallet) {
        maskedWallet = wallet;
    }

    /** Test hook: the full wallet handed out; null (the default) cancels. */
    public static void setFullWallet(FullWallet wallet) {
        fullWallet = wallet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean full = getIntent().getBooleanExtra(EXTRA_FULL_WALLET_REQUESTED, false);
        Parcelable wallet = full ? fullWallet : maskedWallet;
        if (wallet == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(full ? "com.google.android.gms.wallet.EXTRA_FULL_WALLET"
                    : "com.google.android.gms.wallet.EXTRA_MASKED_WALLET", wallet));
        }
        finish();
    }
}
