/*
 * Holds one rating (a title, a float value and integer bounds) and lets it travel between Android
 * components as a Parcelable. A Parcel is read back in the order it was written, so writeToParcel
 * and readFromParcel must keep the same field order: title, value, min, max. CREATOR rebuilds
 * instances through the private Parcel constructor.
 */
package com.cysavio.meat.model.reviews;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rating: a title and a value within the range min to max.
 */
public class RatingDetail implements Parcelable {

    private String title;
    private float value;
    private int min;
    private int max;

    public RatingDetail() {

    }

    /**
     * Called by CREATOR; it delegates to readFromParcel so the read order lives in one place.
     */
    private RatingDetail(Parcel in) {
        readFromParcel(in);
    }

    public String getTitle() {
        return title;
    }

    public float getValue() {
        return value;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of these four writes is the contract that readFromParcel reads back. Adding a
        // field means adding it at the same position in both methods.
        out.writeString(title);
        out.writeFloat(value);
        out.writeInt(min);
        out.writeInt(max);
    }

    public static final Parcelable.Creator<RatingDetail> CREATOR
            = new Parcelable.Creator<RatingDetail>() {
        public RatingDetail createFromParcel(Parcel in) {
            return new RatingDetail(in);
        }

        public RatingDetail[] newArray(int size) {
            return new RatingDetail[size];
        }
    };

    /**
     * This method is public, so an existing instance can also be refilled from a Parcel.
     */
    public void readFromParcel(Parcel in) {
        title = in.readString();
        value = in.readFloat();
        min = in.readInt();
        max = in.readInt();
    }
}
