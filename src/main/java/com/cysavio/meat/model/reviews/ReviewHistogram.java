/*
 * Stores how many reviews gave each star rating, from one to five, and carries those counts
 * through Gson and Android parceling. The Deserializer reads by hand the same five keys that the
 * @SerializedName annotations name. The parcel form is five ints, and writeToParcel and
 * readFromParcel must keep their order in step.
 */
package com.cysavio.meat.model.reviews;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public class ReviewHistogram implements Parcelable {
    /**
     * The keys contain spaces and switch from "Star" to "Stars" after one, so the JSON keys must
     * match these exactly.
     */
    @SerializedName("1 Star")
    private int oneStar;
    @SerializedName("2 Stars")
    private int twoStars;
    @SerializedName("3 Stars")
    private int threeStars;
    @SerializedName("4 Stars")
    private int fourStars;
    @SerializedName("5 Stars")
    private int fiveStars;

    public int getFiveStars() {
        return fiveStars;
    }

    public void setFiveStars(int fiveStars) {
        this.fiveStars = fiveStars;
    }

    public int getFourStars() {
        return fourStars;
    }

    public void setFourStars(int fourStars) {
        this.fourStars = fourStars;
    }

    public int getOneStar() {
        return oneStar;
    }

    public void setOneStar(int oneStar) {
        this.oneStar = oneStar;
    }

    public int getThreeStars() {
        return threeStars;
    }

    public void setThreeStars(int threeStars) {
        this.threeStars = threeStars;
    }

    public int getTwoStars() {
        return twoStars;
    }

    public void setTwoStars(int twoStars) {
        this.twoStars = twoStars;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written from one star to five. Reordering here without the same change in readFromParcel
        // would swap counts between stars.
        out.writeInt(oneStar);
        out.writeInt(twoStars);
        out.writeInt(threeStars);
        out.writeInt(fourStars);
        out.writeInt(fiveStars);
    }

    public static final Parcelable.Creator<ReviewHistogram> CREATOR
            = new Parcelable.Creator<ReviewHistogram>() {
        public ReviewHistogram createFromParcel(Parcel in) {
            return new ReviewHistogram(in);
        }

        public ReviewHistogram[] newArray(int size) {
            return new ReviewHistogram[size];
        }
    };

    /**
     * Counts start at zero, so a histogram built directly reports no reviews until the setters
     * run.
     */
    public ReviewHistogram() {

    }

    private ReviewHistogram(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads the five ints in the order writeToParcel wrote them. It overwrites the current counts,
     * so it can also refresh an existing instance.
     */
    public void readFromParcel(Parcel in) {
        oneStar = in.readInt();
        twoStars = in.readInt();
        threeStars = in.readInt();
        fourStars = in.readInt();
        fiveStars = in.readInt();
    }

    // Reads the per-star review counts from the histogram JSON object.
    public static class Deserializer implements JsonDeserializer<ReviewHistogram> {
        @Override
        public ReviewHistogram deserialize(JsonElement je, Type type, JsonDeserializationContext ctx) throws JsonParseException {
            // Each key is fetched with get and read with getAsInt, so the object must carry all
            // five keys. For example, {"1 Star":2,"2 Stars":0,"3 Stars":1,"4 Stars":4,"5 Stars":9}
            // gives counts 2, 0, 1, 4 and 9.
            ReviewHistogram h = new ReviewHistogram();
            h.setOneStar(je.getAsJsonObject().get("1 Star").getAsInt());
            h.setTwoStars(je.getAsJsonObject().get("2 Stars").getAsInt());
            h.setThreeStars(je.getAsJsonObject().get("3 Stars").getAsInt());
            h.setFourStars(je.getAsJsonObject().get("4 Stars").getAsInt());
            h.setFiveStars(je.getAsJsonObject().get("5 Stars").getAsInt());
            return h;
        }
    }
}
