package com.ixlafen.android.dealchaat.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Deal, The deal class is base class which is used to represent a deal.
 * 
 */
public class Deal implements Parcelable {

	private int dealId;
	private String dealDescription;
	private String dealAvailableOn;
	private String imageUrl;
	private Category subCategory;
	private Category category;
	private String startDate = null;
	private String endDate = null;
	private DealLocation dealLocation;
	private int likes;
	private int dislikes;
	private String imageUrl1;
	private String imageUrl2;
	private int likeState;

	/**
	 * Constructor for Deal class
	 */
	public Deal() {
		dealId = -1;
		dealDescription = "";
		dealAvailableOn = "";
		imageUrl = "";
		category = new Category();
		subCategory = new Category();
		setDealLocation(new DealLocation());
		startDate = "";
		endDate = "";
		likes = -1;
		dislikes = -1;
		imageUrl1 = "";
		imageUrl2 = "";
		likeState = -1;
	}

	/**
	 * Creator Android uses to rebuild a Deal from a Parcel.
	 */
	public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
		public Deal createFromParcel(Parcel in) {
			return new Deal(in);
		}

		public Deal[] newArray(int size) {
			return new Deal[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public Deal(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Order must match writeToParcel field for field: ID, three strings, two categories, location,
	 * two dates, three ints, two image URLs. Nested parcelables are read with their own class
	 * loader.
	 */
	private void readFromParcel(Parcel in) {
		setDealId(in.readInt());
		setDealDescription(in.readString());
		setDealAvailableOn(in.readString());
		setImageUrl(in.readString());
		category = in.readParcelable(Category.class.getClassLoader());
		subCategory = in.readParcelable(Category.class.getClassLoader());
		dealLocation = in.readParcelable(DealLocation.class.getClassLoader());
		setStartDate(in.readString());
		setEndDate(in.readString());

		setLikes(in.readInt());
		setDislikes(in.readInt());
		setLikeState(in.readInt());
		setImageUrl1(in.readString());
		setImageUrl2(in.readString());
	}

	/**
	 * Nested objects go through writeParcelable, which records the class name so readParcelable
	 * can find the matching CREATOR.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(dealId);
		dest.writeString(dealDescription);
		dest.writeString(dealAvailableOn);
		dest.writeString(imageUrl);
		dest.writeParcelable(category, 0);
		dest.writeParcelable(subCategory, 0);
		dest.writeParcelable(dealLocation, 0);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeInt(likes);
		dest.writeInt(dislikes);
		dest.writeInt(likeState);
		dest.writeString(imageUrl1);
		dest.writeString(imageUrl2);
	}

	/**
	 * Setter for Deal ID
	 */
	public void setDealId(int dealId) {
		this.dealId = dealId;
	}

	/**
	 * Getter for Deal Id
	 */
	public int getDealId() {
		return dealId;
	}

	/**
	 * Setter for Deal Description
	 */
	public void setDealDescription(String dealDescription) {
		this.dealDescription = dealDescription;
	}

	/**
	 * Getter for deal desription
	 */
	public String getDealDescription() {
		return dealDescription;
	}

	/**
	 * Setter for Deal Image Url
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Getter for Deal Image Url
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Getter for Deal Category
	 */
	public Category getCategory() {
		return category;
	}

	/**
	 * Setter for Deal Category
	 */
	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * Getter for Deal Sub Category
	 */
	public Category getSubCategory() {
		return subCategory;
	}

	/**
	 * Setter for Deal Sub Category
	 */
	public void setSubCategory(Category subCategory) {
		this.subCategory = subCategory;
	}

	/**
	 * Getter for Deal Start Date
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * Setter for Deal Start Date
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	/**
	 * Getter for Deal End Date
	 */
	public String getEndDate() {
		return endDate;
	}

	/**
	 * Setter for Deal End Date
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Setter for Deal DealAvialibilty
	 */
	public void setDealAvailableOn(String dealAvailableOn) {
		this.dealAvailableOn = dealAvailableOn;
	}

	/**
	 * Getter for Deal Location
	 */
	public DealLocation getDealLocation() {
		if (dealLocation != null) {
			dealLocation.setCategory(getCategory());
		}
		return dealLocation;
	}

	/**
	 * Setter for Deal Location
	 */
	public void setDealLocation(DealLocation dealLocation) {
		this.dealLocation = dealLocation;
	}

	public int getDislikes() {
		return dislikes;
	}

	public void setDislikes(int dislikes) {
		this.dislikes = dislikes;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getLikeState() {
		return likeState;
	}

	public void setLikeState(int likeState) {
		this.likeState = likeState;
	}

	public void setImageUrl1(final String imageUrl1) {
		this.imageUrl1 = imageUrl1;
	}

	public String getImageUrl1() {
		return imageUrl1;
	}

	public void setImageUrl2(final String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

}
