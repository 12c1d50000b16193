/*
 * Wraps a single image URL string as a Parcelable, so image sources can be put into Intents and
 * Bundles. The private Parcel constructor reads back the one string that writeToParcel writes.
 */
package com.cysavio.meat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a "*ImageSource" JSON array, {"src": url}.
 */
public class ImageSource implements Parcelable {
    private String src;

    public ImageSource() {

    }

    private ImageSource(Parcel in) {
        // Must read fields in the order writeToParcel writes them; with one string that is just
        // src.
        src = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(src);
    }

    /**
     * The Parcelable contract requires this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ImageSource> CREATOR
            = new Parcelable.Creator<ImageSource>() {
        public ImageSource createFromParcel(Parcel in) {
            return new ImageSource(in);
        }

        public ImageSource[] newArray(int size) {
            return new ImageSource[size];
        }
    };
}
