// Stand-in for the card.io CreditCard scan result.
package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the number, expiry and CVV. card.io's CreditCard also offers getCardType() and
 * formatting helpers.
 */
public class CreditCard implements Parcelable {
    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;
    public String cvv;

    public CreditCard(String number, int month, int year, String code) {
        cardNumber = number;
        expiryMonth = month;
        expiryYear = year;
        cvv = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
        dest.writeString(cvv);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in.readString(), in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
