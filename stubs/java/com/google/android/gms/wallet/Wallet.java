// Stand-in for the Play Services Wallet API: full-wallet requests go to WalletActivity; transaction status reports are recorded.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class Wallet {
    public static final Object API = new Object();

    public static final class WalletOptions {
        int environment;
        int theme;

        public static final class Builder {
            private final WalletOptions options = new WalletOptions();

            public Builder setEnvironment(int environment) {
                options.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                options.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return options;
            }
        }
    }

    public static final class Payments {
        public static final List<NotifyTransactionStatusRequest> notified = new ArrayList<NotifyTransactionStatusRequest>();

        /** The result reaches the client's activity in onActivityResult under requestCode. */
        public static void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            // Ignores the request and opens WalletActivity, which answers with whatever full
            // wallet a test set, so the client's context must be an Activity.
            Activity activity = (Activity) client.getContext();
            activity.startActivityForResult(new Intent(activity, WalletActivity.class)
                    .putExtra(WalletActivity.EXTRA_FULL_WALLET_REQUESTED, true), requestCode);
        }

        public static void notifyTransactionStatus(GoogleApiClient client, NotifyTransactionStatusRequest request) {
            // Only records the request, so nothing reaches a payment service.
            notified.add(request);
        }
    }
}
