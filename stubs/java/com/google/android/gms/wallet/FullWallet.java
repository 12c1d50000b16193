// Stand-in for the Play Services FullWallet.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullWallet implements Parcelable {
    private final String googleTransactionId;
    private final ProxyCard proxyCard;
    private final Address billingAddress;
    private final Address shippingAddress;

    public FullWallet(String googleTransactionId, ProxyCard proxyCard, Address billingAddress, Address shippingAddress) {
        this.googleTransactionId = googleTransactionId;
        this.proxyCard = proxyCard;
        this.billingAddress = billingAddress;
        this.shippingAddress = shippingAddress;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public ProxyCard getProxyCard() {
        return proxyCard;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the transaction id, the card and both addresses, while the real FullWallet
        // also carries fields such as the merchant transaction id and email.
        dest.writeString(googleTransactionId);
        dest.writeString(proxyCard.getPan());
        dest.writeString(proxyCard.getCvn());
        dest.writeInt(proxyCard.getExpirationMonth());
        dest.writeInt(proxyCard.getExpirationYear());
        dest.writeStringArray(billingAddress.fields);
        dest.writeStringArray(shippingAddress.fields);
    }

    public static final Creator<FullWallet> CREATOR = new Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(in.readString(), new ProxyCard(in.readString(), in.readString(), in.readInt(), in.readInt()),
                    new Address(in.createStringArray()), new Address(in.createStringArray()));
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
