/*
 * Bundles a review total, the ratings and the histogram into one Parcelable. Parceling writes the
 * ratings and histogram as nested Parcelables followed by the total, and reads them back in the
 * same order. Equality and hashing treat the two nested objects by identity.
 */
package com.cysavio.meat.model.reviews;

import android.os.Parcel;
import android.os.Parcelable;

public class ReviewSummary implements Parcelable {

    private int totalReviews;
    private ReviewRatings ratings;
    private ReviewHistogram histogram;

    public ReviewSummary() {

    }

    /**
     * Called from CREATOR, and fills every field from the parcel.
     */
    private ReviewSummary(Parcel in) {
        readFromParcel(in);
    }

    public ReviewHistogram getHistogram() {
        return histogram;
    }

    public void setHistogram(ReviewHistogram histogram) {
        this.histogram = histogram;
    }

    public ReviewRatings getRatings() {
        return ratings;
    }

    public void setRatings(ReviewRatings ratings) {
        this.ratings = ratings;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public void setTotalReviews(int totalReviews) {
        this.totalReviews = totalReviews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order ratings, histogram, total must match readFromParcel exactly. writeParcelable
        // records each nested object's class so readParcelable can rebuild it.
        out.writeParcelable(ratings, flags);
        out.writeParcelable(histogram, flags);
        out.writeInt(totalReviews);
    }

    public static final Parcelable.Creator<ReviewSummary> CREATOR
            = new Parcelable.Creator<ReviewSummary>() {
        public ReviewSummary createFromParcel(Parcel in) {
            return new ReviewSummary(in);
        }

        public ReviewSummary[] newArray(int size) {
            return new ReviewSummary[size];
        }
    };

    public void readFromParcel(Parcel in) {
        // The nested types' class loaders let readParcelable find their CREATOR fields.
        ratings = in.readParcelable(ReviewRatings.class.getClassLoader());
        histogram = in.readParcelable(ReviewHistogram.class.getClassLoader());
        totalReviews = in.readInt();
    }

    /**
     * Compares histogram and ratings by reference, so two separately built summaries with equal
     * contents are not equal. hashCode follows the same references.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ReviewSummary)) {
            return false;
        }
        ReviewSummary other = (ReviewSummary) o;
        return (other.totalReviews == totalReviews) && (other.histogram == histogram) && (other.ratings == ratings);
    }

    @Override
    public int hashCode() {
        // For example, a total of 3 hashes as 31*(31*3 + identity of histogram) + identity of
        // ratings. Equal summaries share both references, so they always hash alike.
        return 31 * (31 * totalReviews + System.identityHashCode(histogram)) + System.identityHashCode(ratings);
    }
}
