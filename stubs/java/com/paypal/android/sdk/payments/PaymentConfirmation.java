// Stand-in for the PayPal SDK PaymentConfirmation: the proof of an adaptive payment (its pay key).
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {
    private final String payKey;

    public PaymentConfirmation(String payKey) {
        this.payKey = payKey;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put("proof_of_payment",
                    new JSONObject().put("adaptive_payment", new JSONObject().put("pay_key", payKey)));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payKey);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
