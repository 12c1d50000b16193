/*
 * A Parcelable list of widget JSON objects. Each object is written as its JSON text in a string
 * list and parsed back into a JsonObject when read. An empty list round-trips to an empty list.
 */
package com.cysavio.meat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Rows implements Parcelable {

	/**
	 * Starts with an empty list so writeToParcel can iterate it before any widgets are set.
	 */
	public Rows() {
		widgets = new ArrayList<>();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	private Rows(Parcel in) {
		readFromParcel(in);
	}

	public List<JsonObject> getWidgets() {
		return widgets;
	}

	public void setWidgets(List<JsonObject> widgets) {
		this.widgets = widgets;
	}

	public List<JsonObject> widgets;

	@Override
	public void writeToParcel(Parcel out, int flags) {
        List<String> jsonString = new ArrayList<>();
        // The widgets list must be non-null here; the loop dereferences it directly.
        for (JsonObject jo : widgets) {
            jsonString.add(jo.toString());
        }

		out.writeStringList(jsonString);
	}

	public void readFromParcel(Parcel in) {
        List<String> jsonString = new ArrayList<>();
		in.readStringList(jsonString);
        // Reading replaces the list rather than appending, so calling readFromParcel on an
        // existing instance drops its earlier widgets.
        widgets = new ArrayList<>();

        JsonParser parser = new JsonParser();
        for (String s : jsonString) {
            // The cast assumes every string was written from a JsonObject, which writeToParcel
            // guarantees for parcels it produced.
            widgets.add((JsonObject) parser.parse(s));
        }
	}

	public static final Parcelable.Creator<Rows> CREATOR = new Parcelable.Creator<Rows>() {
		public Rows createFromParcel(Parcel in) {
			return new Rows(in);
		}

		public Rows[] newArray(int size) {
			return new Rows[size];
		}
	};
}
