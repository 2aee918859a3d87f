/*
 * Wraps a list of Deal objects so the whole list can travel as one Parcelable, moved with
 * writeList and readList. The Parcel constructor creates the list first because readList fills an
 * existing list rather than returning one.
 */
package com.ixlafen.android.dealchaat.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Deals implements Parcelable {

	private ArrayList<Deal> deals;

	public Deals() {
		deals = new ArrayList<Deal>();
	}

	public static final Parcelable.Creator<Deals> CREATOR = new Parcelable.Creator<Deals>() {
		public Deals createFromParcel(Parcel in) {
			return new Deals(in);
		}

		public Deals[] newArray(int size) {
			return new Deals[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public Deals(Parcel in) {
		deals = new ArrayList<Deal>();
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		in.readList(deals, Deal.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(deals);
	}

}
