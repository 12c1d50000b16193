/*
 * Holds an overall rating and a list of individual ratings, all RatingDetail objects, and parcels
 * them for Android. writeToParcel writes overall and then the list, and readFromParcel reads them
 * back in that order.
 */
package com.cysavio.meat.model.reviews;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReviewRatings implements Parcelable {

    private RatingDetail overall;
    private List<RatingDetail> individuals;

    public ReviewRatings() {
        // Both constructors create the list first, because the setter and readTypedList fill an
        // existing list rather than assigning a new one.
        this.individuals = new ArrayList<RatingDetail>();
    }

    private ReviewRatings(Parcel in) {
        this.individuals = new ArrayList<RatingDetail>();
        readFromParcel(in);
    }

    public RatingDetail getOverall() {
        return overall;
    }

    public void setOverall(RatingDetail overall) {
        this.overall = overall;
    }

    public List<RatingDetail> getIndividualRatings() {
        // Returns a read-only view of the live list, so later setter calls show through a view
        // returned earlier.
        return Collections.unmodifiableList(individuals);
    }

    public void setIndividualRatings(List<RatingDetail> ratings) {
        individuals.clear();
        individuals.addAll(ratings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(overall, flags);
        out.writeTypedList(individuals);
    }

    public static final Creator<ReviewRatings> CREATOR
            = new Creator<ReviewRatings>() {
        public ReviewRatings createFromParcel(Parcel in) {
            return new ReviewRatings(in);
        }

        public ReviewRatings[] newArray(int size) {
            return new ReviewRatings[size];
        }
    };

    public void readFromParcel(Parcel in) {
        // RatingDetail's class loader lets readParcelable rebuild the nested object. A null
        // overall written out comes back as null.
        overall = in.readParcelable(RatingDetail.class.getClassLoader());
        in.readTypedList(individuals, RatingDetail.CREATOR);
    }
}
