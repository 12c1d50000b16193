// Stand-in for the Play Services NotifyTransactionStatusRequest.
package com.google.android.gms.wallet;

/**
 * Not Parcelable here, unlike the real NotifyTransactionStatusRequest.
 */
public final class NotifyTransactionStatusRequest {
    private String googleTransactionId;
    private int status;

    public static Builder newBuilder() {
        return new NotifyTransactionStatusRequest().new Builder();
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public int getStatus() {
        return status;
    }

    public final class Builder {
        public Builder setGoogleTransactionId(String id) {
            googleTransactionId = id;
            return this;
        }

        public Builder setStatus(int transactionStatus) {
            status = transactionStatus;
            return this;
        }

        public NotifyTransactionStatusRequest build() {
            return NotifyTransactionStatusRequest.this;
        }
    }
}
