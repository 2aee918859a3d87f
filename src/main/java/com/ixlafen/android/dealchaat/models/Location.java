/*
 * Carries one store location between Android components as a Parcelable. writeToParcel writes the
 * id and then seven strings in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. Everything else is a plain getter or setter.
 */
package com.ixlafen.android.dealchaat.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A store location of a promo. Latitude and longitude are kept as text, as the server sends them.
 */
public class Location implements Parcelable {
	private int locationID;
	private String latitude;
	private String longitude;
	private String locality;
	private String storeName;
	private String storeAddress;
	private String contactNumber1;
	private String contactNumber2;

	/**
	 * Leaves the id at 0 and every string at null until the setters fill them.
	 */
	public Location() {
	}

	/**
	 * Creator Android uses to rebuild a Location from a Parcel.
	 */
	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		// Gives Android an empty array of the size it asks for when it unparcels a whole array of
		// locations.
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};

	/**
	 * The reads must follow writeToParcel field by field. All seven fields after the id are
	 * strings, so swapping two reads, such as locality and storeName, would silently swap their
	 * values. A new field has to be added on both sides at the same position.
	 */
	public Location(Parcel in) {
		locationID = in.readInt();
		latitude = in.readString();
		longitude = in.readString();
		locality = in.readString();
		storeName = in.readString();
		storeAddress = in.readString();
		contactNumber1 = in.readString();
		contactNumber2 = in.readString();
	}

	/**
	 * Returns 0 because none of the fields is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags are not used. A null string is written as null and read back as null, so unset
	 * fields survive the round trip.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(locationID);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(locality);
		dest.writeString(storeName);
		dest.writeString(storeAddress);
		dest.writeString(contactNumber1);
		dest.writeString(contactNumber2);
	}

	public int getLocationID() {
		return locationID;
	}

	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getStoreAddress() {
		return storeAddress;
	}

	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public String getContactNumber1() {
		return contactNumber1;
	}

	public void setContactNumber1(String contactNumber1) {
		this.contactNumber1 = contactNumber1;
	}

	public String getContactNumber2() {
		return contactNumber2;
	}

	public void setContactNumber2(String contactNumber2) {
		this.contactNumber2 = contactNumber2;
	}
}
