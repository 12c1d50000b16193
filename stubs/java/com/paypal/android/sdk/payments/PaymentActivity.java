// Stand-in for the PayPal SDK PaymentActivity: confirms only the payment a test set, otherwise cancels.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    private static PaymentConfirmation confirmation;

    /** Test hook: the confirmation the payment ends with; null (the default) cancels. */
    public static void setConfirmation(PaymentConfirmation paymentConfirmation) {
        confirmation = paymentConfirmation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (confirmation == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation", confirmation));
        }
        finish();
    }
}
