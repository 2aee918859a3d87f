/*
 * Describes one outlet where deals are offered: brand, name, address, coordinates, contacts,
 * image, distance, locality, category and sub-category, deal and review counts, and its deals. It
 * is an Android Parcelable whose writeToParcel and readFromParcel share one field order, with
 * Category and Deal values written through their own parcel code. Deal nests a DealLocation in its
 * own parcel. Each call to Deal.getDealLocation copies the deal's category into the location
 * through setCategory.
 */
package com.ixlafen.android.dealchaat.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Location
 * 
 */
public class DealLocation implements Parcelable {

	private int locationId;
	private String brandName;
	private String locationName;
	private String locationAddress;
	private double latitude;
	private double longitude;
	private String contactPersonName;
	private String contactNumber1;
	private String contactNumber2;
	private String locationImageUrl;
	private double distance;
	private String locality;
	private Category category;
	private Category subCategory;
	private int dealCount;
	private int reviewCount;
	private ArrayList<Deal> deals;

	/**
	 * Strings start empty rather than null and deals starts as an empty list, while numeric fields
	 * keep 0 and category and subCategory stay null.
	 */
	public DealLocation() {
		locationId = 0;
		brandName = "";
		locationName = "";
		locationAddress = "";
		contactPersonName = "";
		contactNumber1 = "";
		contactNumber2 = "";
		locationImageUrl = "";
		locality = "";
		deals = new ArrayList<Deal>();
	}

	/**
	 * Parcel.readParcelable, as used in Deal, finds this CREATOR to rebuild a location through the
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<DealLocation> CREATOR = new Parcelable.Creator<DealLocation>() {
		public DealLocation createFromParcel(Parcel in) {
			return new DealLocation(in);
		}

		public DealLocation[] newArray(int size) {
			return new DealLocation[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public DealLocation(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads follow writeToParcel exactly: id, three strings, latitude and longitude, four strings,
	 * distance, locality, two categories, two counts, then the deal list. Moving a field in only
	 * one of the two methods shifts every later read, so later values land in the wrong fields.
	 */
	private void readFromParcel(Parcel in) {
		setLocationId(in.readInt());
		setBrandName(in.readString());
		setLocationName(in.readString());
		setLocationAddress(in.readString());
		setLatitude(in.readDouble());
		setLongitude(in.readDouble());
		setContactPersonName(in.readString());
		setContactNumber1(in.readString());
		setContactNumber2(in.readString());
		setLocationImageUrl(in.readString());
		setDistance(in.readDouble());
		setLocality(in.readString());
		// readParcelable needs a class loader that can see Category; it returns null where
		// writeToParcel wrote a null category.
		category = in.readParcelable(Category.class.getClassLoader());
		subCategory = in.readParcelable(Category.class.getClassLoader());
		setDealCounts(in.readInt());
		setReviewCounts(in.readInt());
		in.readList(deals, Deal.class.getClassLoader());

	}

	/**
	 * The flags argument is not used, and the nested categories are written with flags 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(locationId);
		dest.writeString(brandName);
		dest.writeString(locationName);
		dest.writeString(locationAddress);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(contactPersonName);
		dest.writeString(contactNumber1);
		dest.writeString(contactNumber2);
		dest.writeString(locationImageUrl);
		dest.writeDouble(distance);
		dest.writeString(locality);
		dest.writeParcelable(category, 0);
		dest.writeParcelable(subCategory, 0);
		dest.writeInt(dealCount);
		dest.writeInt(reviewCount);
		// writeList tags each Deal with its class name so that readList can recreate it through
		// Deal's class loader.
		dest.writeList(deals);
	}

	/**
	 * @return the locationId
	 */
	public int getLocationId() {
		return locationId;
	}

	/**
	 * @param locationId
	 *            the locationId to set
	 */
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}

	/**
	 * @return the brandName
	 */
	public String getBrandName() {
		return brandName;
	}

	/**
	 * @param brandName
	 *            the brandName to set
	 */
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	/**
	 * @return the locationName
	 */
	public String getLocationName() {
		return locationName;
	}

	/**
	 * @param locationName
	 *            the locationName to set
	 */
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	/**
	 * @return the locationAddress
	 */
	public String getLocationAddress() {
		return locationAddress;
	}

	/**
	 * @param locationAddress
	 *            the locationAddress to set
	 */
	public void setLocationAddress(String locationAddress) {
		this.locationAddress = locationAddress;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @param contactPersonName
	 *            the contactPersonName to set
	 */
	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public String getContactNumber1() {
		return contactNumber1;
	}

	public void setContactNumber1(String phoneNumber1) {
		this.contactNumber1 = phoneNumber1;
	}

	public void setContactNumber2(String phoneNumber2) {
		this.contactNumber2 = phoneNumber2;
	}

	/**
	 * @return the locationImageUrl
	 */
	public String getLocationImageUrl() {
		return locationImageUrl;
	}

	/**
	 * @param locationImageUrl
	 *            the locationImageUrl to set
	 */
	public void setLocationImageUrl(String locationImageUrl) {
		this.locationImageUrl = locationImageUrl;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getLocality() {
		return locality;
	}

	/**
	 * Deal.getDealLocation overwrites this value with the deal's category, so a location reached
	 * through a Deal reports that category.
	 */
	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public int getDealCounts() {
		return dealCount;
	}

	public void setDealCounts(int dealCount) {
		this.dealCount = dealCount;
	}

	public int getReviewCounts() {
		return reviewCount;
	}

	public void setReviewCounts(int reviewCount) {
		this.reviewCount = reviewCount;
	}

}
