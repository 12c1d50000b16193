/*
 * Holds a review author's name, location and avatar image sources, and lets Android pass it
 * between components as a Parcelable. The instance owns its avatar list: the setter copies entries
 * in and the getter hands out a read-only view. Parceling writes name, location, then the list,
 * and readFromParcel reads them back in that same order.
 */
package com.cysavio.meat.model.reviews;

import android.os.Parcel;
import android.os.Parcelable;

import com.cysavio.meat.model.ImageSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReviewAuthor implements Parcelable {

    private List<ImageSource> avatarImageSource;
    private String location;
    private String name;

    public ReviewAuthor() {
        // Created here so the setter and readFromParcel always have a list to fill.
        this.avatarImageSource = new ArrayList<ImageSource>(2);
    }

    public List<ImageSource> getAvatarImageSource() {
        return Collections.unmodifiableList(avatarImageSource);
    }

    /**
     * Replaces the current entries with the given list's elements, so later changes to the
     * caller's list don't reach this one. A null argument makes addAll throw NullPointerException.
     */
    public void setAvatarImageSource(List<ImageSource> avatar) {
        avatarImageSource.clear();
        avatarImageSource.addAll(avatar);
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(location);
        out.writeTypedList(avatarImageSource);
    }

    public static final Parcelable.Creator<ReviewAuthor> CREATOR
            = new Parcelable.Creator<ReviewAuthor>() {
        public ReviewAuthor createFromParcel(Parcel in) {
            return new ReviewAuthor(in);
        }

        public ReviewAuthor[] newArray(int size) {
            return new ReviewAuthor[size];
        }
    };

    private ReviewAuthor(Parcel in) {
        // The private parcel constructor also needs the list, because readTypedList fills an
        // existing list rather than creating one.
        this.avatarImageSource = new ArrayList<ImageSource>(2);
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        name = in.readString();
        location = in.readString();
        in.readTypedList(avatarImageSource, ImageSource.CREATOR);
    }
}
