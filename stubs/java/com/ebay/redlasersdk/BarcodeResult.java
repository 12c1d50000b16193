// Stand-in for the RedLaser BarcodeResult.
package com.ebay.redlasersdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BarcodeResult implements Parcelable {
    public String barcodeString;

    public BarcodeResult(String barcodeString) {
        this.barcodeString = barcodeString;
    }

    /** The scan reads single barcodes, so none has an associated (add-on) barcode. */
    public BarcodeResult getAssociatedBarcode(List<BarcodeResult> results) {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(barcodeString);
    }

    public static final Creator<BarcodeResult> CREATOR = new Creator<BarcodeResult>() {
        @Override
        public BarcodeResult createFromParcel(Parcel in) {
            return new BarcodeResult(in.readString());
        }

        @Override
        public BarcodeResult[] newArray(int size) {
            return new BarcodeResult[size];
        }
    };
}
