// Stand-in for the RedLaser scan screen: returns only the barcode a test set, otherwise cancels.
package com.ebay.redlasersdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class RedLaserScanActivity extends Activity {
    private static String barcode;

    /** Test hook: the barcode the scan reads; null (the default) cancels. */
    public static void setBarcode(String scannedBarcode) {
        barcode = scannedBarcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (barcode == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<BarcodeResult> results = new ArrayList<BarcodeResult>();
            results.add(new BarcodeResult(barcode));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("com.ebay.redlasersdk.results", results));
        }
        finish();
    }
}
