/*
 * Holds one deal category (id, name, total deal count and recommended radius) and converts it to
 * and from an Android Parcel. It can travel between components on its own or nested inside the
 * Deal and DealLocation parcels. The Parcel constructor, reached through CREATOR, rebuilds it by
 * reading fields back in the order writeToParcel wrote them.
 */
package com.ixlafen.android.dealchaat.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Category class holding information about catogeries
 * 
 */
public class Category implements Parcelable {
	
	private int categoryID;
	private String categoryName;
	private int totalDeals; 
	private Float recommendRadius;

	/**
	 * Defaults describe a catch-all entry: id 0 named "All Deals", a total deal count of -1 and a
	 * radius of 0.
	 */
	public Category() {
		categoryID = 0;
		categoryName = "All Deals";
		setTotalDeals(-1);
		recommendRadius = 0F;
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		public Category[] newArray(int size) {
			return new Category[size];
		}
	};

	public Category(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only id, name and radius go into the parcel; totalDeals is left out.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(categoryID);
		dest.writeString(categoryName);	
		dest.writeFloat(recommendRadius);
	}

	/**
	 * Reads follow writeToParcel's order of int, string, float. Because totalDeals is not read, a
	 * rebuilt Category holds the int default 0 for it, not -1.
	 */
	private void readFromParcel(Parcel in) {
		setCategoryID(in.readInt());
		setCategoryName(in.readString());	
		setRecommendedRadius(in.readFloat());
	}

	/**
	 * Method to get categoryId
	 * 
	 * @return : Category ID.
	 */
	public int getCategoryId() {
		return categoryID;
	}

	/**
	 * Method to set category ID.
	 * 
	 * @param _categoryId
	 */
	public void setCategoryID(int _categoryId) {
		try {
			categoryID = _categoryId;
		} catch (Exception e) {
			Log.e("setCategoryId", e.getMessage());
		}
	}

	

	/**
	 * Method to get Category Name
	 * 
	 * @return : Category Name
	 */
	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Method to set category Name
	 * 
	 * @param _categoryName
	 */
	public void setCategoryName(String _categoryName) {
		categoryName = _categoryName;
	}

	public int getTotalDeals() {
		return totalDeals;
	}

	public void setTotalDeals(int totalDeals) {
		this.totalDeals = totalDeals;
	}

	public Float getRecommendedRadius() {
		return recommendRadius;
	}

	public void setRecommendedRadius(final Float recommendRadius) {
		this.recommendRadius = recommendRadius;
	}

}
