// Stand-in for the card.io CardIOActivity: returns only the card a test set, otherwise cancels.
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Unlike card.io, which opens the camera to scan a card, this stub never scans. It finishes at
 * once with the card set by setCard, or cancels.
 */
public class CardIOActivity extends Activity {
    private static CreditCard card;

    /** Test hook: the card the scan reads; null (the default) cancels. */
    public static void setCard(CreditCard scannedCard) {
        card = scannedCard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (card == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("io.card.payment.scanResult", card));
        }
        finish();
    }
}
