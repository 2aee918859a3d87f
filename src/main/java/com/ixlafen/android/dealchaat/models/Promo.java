/*
 * Holds one promotion: category, sub-category, organisation and merchant ids and names, dates,
 * description, like and dislike counts, image URLs, locations, subscription data and a new-promo
 * flag, plus selected and header-required flags. As a Parcelable, writeToParcel and readFromParcel
 * keep one shared field order. Creation date, selected and isHeaderRequired are not parceled, so a
 * rebuilt Promo has null and false for them. As a raw Comparable, it orders promos by the
 * new-promo flag.
 */
package com.ixlafen.android.dealchaat.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Promo implements Parcelable, Comparable {
	private int mPromoID;
	private int mCatID;
	private String mCategory;
	private int mSubCatID;
	private String mSubCategory;
	private String mPromoStartDate;
	private String mPromoEndDate;
	private String mPromoDesc;
	private int mOrgID;
	private String mOrganisation;
	private ArrayList<String> mPromoImageUrl;
	private String mLogo;
	private String mOrgCode;
	private int mMerchantID;
	private String mMerchantFName;
	private String mMerchantLName;

	private int mSubscriptionID;
	private String mSubscriptionValidity;
	private ArrayList<Location> mPromoLocations;
	private int mIsNew;
	private String mCreationDate;
	private boolean selected;
	private boolean isHeaderRequired;

	private int mNoOfLikes;
	private int mNoOfDisLikes;

	public String getCreationDate() {
		return mCreationDate;
	}

	public void setCreationDate(String mCreationDate) {
		this.mCreationDate = mCreationDate;
	}

	/**
	 * Only the location list is created here; mPromoImageUrl stays null until it is set or read
	 * from a parcel.
	 */
	public Promo() {
		mPromoLocations = new ArrayList<Location>();
	}

	public static final Parcelable.Creator<Promo> CREATOR = new Parcelable.Creator<Promo>() {
		public Promo createFromParcel(Parcel in) {
			return new Promo(in);
		}

		public Promo[] newArray(int size) {
			return new Promo[size];
		}
	};

	public Promo(Parcel in) {
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHeaderRequired() {
		return isHeaderRequired;
	}

	public void setHeaderRequired(boolean isHeaderRequired) {
		this.isHeaderRequired = isHeaderRequired;
	}

	/**
	 * This order is the parcel format: promo id, category id and name, sub-category id and name,
	 * start and end dates, description, likes, dislikes, image URLs, locations, organisation id,
	 * name, logo and code, merchant id and names, subscription id and validity, and the new flag.
	 * readFromParcel must read the same sequence.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mPromoID);
		dest.writeInt(mCatID);
		dest.writeString(mCategory);
		dest.writeInt(mSubCatID);
		dest.writeString(mSubCategory);
		dest.writeString(mPromoStartDate);
		dest.writeString(mPromoEndDate);
		dest.writeString(mPromoDesc);
		dest.writeInt(mNoOfLikes);
		dest.writeInt(mNoOfDisLikes);
		// writeList stores each element with a type tag so that readList can rebuild the values.
		dest.writeList(mPromoImageUrl);
		dest.writeList(mPromoLocations);

		dest.writeInt(mOrgID);
		dest.writeString(mOrganisation);
		dest.writeString(mLogo);
		dest.writeString(mOrgCode);
		dest.writeInt(mMerchantID);
		dest.writeString(mMerchantFName);
		dest.writeString(mMerchantLName);
		dest.writeInt(mSubscriptionID);
		dest.writeString(mSubscriptionValidity);
		dest.writeInt(mIsNew);
	}

	/**
	 * Each read takes the next value in writeToParcel's sequence, so moving one line shifts all
	 * later fields. For example, swapping the two like reads would turn a promo with 3 likes and 1
	 * dislike into one with 1 like and 3 dislikes.
	 */
	private void readFromParcel(Parcel in) {
		setPromoID(in.readInt());
		setPromoCategoryID(in.readInt());
		setPromoCategory(in.readString());
		setPromoSubCategoryID(in.readInt());
		setPromoSubCategory(in.readString());
		setPromoStartDate(in.readString());
		setPromoEndDate(in.readString());
		setPromoDesc(in.readString());
		setNumbersOfLikes(in.readInt());
		setNumbersOfDisLikes(in.readInt());
		// A null class loader makes Parcel use the default loader, which is enough for String
		// elements; the list must exist before readList can fill it.
		mPromoImageUrl = new ArrayList<String>();
		in.readList(mPromoImageUrl, null);
		// the list must exist before readList can fill it
		mPromoLocations = new ArrayList<Location>();
		in.readList(mPromoLocations, Location.class.getClassLoader());
		setOrganisationID(in.readInt());
		setOrganisationName(in.readString());
		setOrganisationLogo(in.readString());
		setOrganisationCode(in.readString());
		setMerchantID(in.readInt());
		setMerchantFirstName(in.readString());
		setMerchantLastName(in.readString());
		setSubscriptionID(in.readInt());
		setSubscriptionValidity(in.readString());
		setPromoAsNew(in.readInt());
	}

	public int getPromoID() {
		return mPromoID;
	}

	public void setPromoID(int mPromoID) {
		this.mPromoID = mPromoID;
	}

	public int getPromoCategoryID() {
		return mCatID;
	}

	public void setPromoCategoryID(int mCatID) {
		this.mCatID = mCatID;
	}

	public String getPromoCategory() {
		return mCategory;
	}

	public void setPromoCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public int getPromoSubCategoryID() {
		return mSubCatID;
	}

	public void setPromoSubCategoryID(int mSubCatID) {
		this.mSubCatID = mSubCatID;
	}

	public String getPromoSubCategory() {
		return mSubCategory;
	}

	public void setPromoSubCategory(String mSubCategory) {
		this.mSubCategory = mSubCategory;
	}

	public String getPromoStartDate() {
		return mPromoStartDate;
	}

	public void setPromoStartDate(String mPromoStartDate) {
		this.mPromoStartDate = mPromoStartDate;
	}

	public String getPromoEndDate() {
		return mPromoEndDate;
	}

	public void setPromoEndDate(String mPromoEndDate) {
		this.mPromoEndDate = mPromoEndDate;
	}

	public String getPromoDesc() {
		return mPromoDesc;
	}

	public void setPromoDesc(String mPromoDesc) {
		this.mPromoDesc = mPromoDesc;
	}

	/**
	 * May return null if no image list was set, since the no-argument constructor does not create
	 * one.
	 */
	public ArrayList<String> getPromoImageUrl() {
		return mPromoImageUrl;
	}

	public void setPromoImageUrl(ArrayList<String> mPromoImageUrl) {
		this.mPromoImageUrl = mPromoImageUrl;
	}

	public int getOrganisationID() {
		return mOrgID;
	}

	public void setOrganisationID(int mOrgID) {
		this.mOrgID = mOrgID;
	}

	public String getOrganisationName() {
		return mOrganisation;
	}

	public void setOrganisationName(String mOrganisation) {
		this.mOrganisation = mOrganisation;
	}

	public String getOrganisationLogo() {
		return mLogo;
	}

	public void setOrganisationLogo(String mLogo) {
		this.mLogo = mLogo;
	}

	public String getOrganisationCode() {
		return mOrgCode;
	}

	public void setOrganisationCode(String mOrgCode) {
		this.mOrgCode = mOrgCode;
	}

	public String getMerchantFirstName() {
		return mMerchantFName;
	}

	public void setMerchantFirstName(String mMerchantFName) {
		this.mMerchantFName = mMerchantFName;
	}

	public String getMerchantLastName() {
		return mMerchantLName;
	}

	public void setMerchantLastName(String mMerchantLName) {
		this.mMerchantLName = mMerchantLName;
	}

	public int getSubscriptionID() {
		return mSubscriptionID;
	}

	public void setSubscriptionID(int mSubscriptionID) {
		this.mSubscriptionID = mSubscriptionID;
	}

	public String getSubscriptionValidity() {
		return mSubscriptionValidity;
	}

	public void setSubscriptionValidity(String mSubscriptionValidity) {
		this.mSubscriptionValidity = mSubscriptionValidity;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up in the next parcel write.
	 */
	public ArrayList<Location> getPromoLocations() {
		return mPromoLocations;
	}

	public void setPromoLocations(ArrayList<Location> mPromoLocations) {
		this.mPromoLocations = mPromoLocations;
	}

	public int getMerchantID() {
		return mMerchantID;
	}

	public void setMerchantID(int mMerchantID) {
		this.mMerchantID = mMerchantID;
	}

	/**
	 * Returns the raw int flag rather than a boolean; compareTo subtracts these values directly.
	 */
	public int isNewPromo() {
		return mIsNew;
	}

	public void setPromoAsNew(int isNew) {
		this.mIsNew = isNew;
	}

	public int getNumbersOfLikes() {
		return mNoOfLikes;
	}

	public void setNumbersOfLikes(int mNoOfLikes) {
		this.mNoOfLikes = mNoOfLikes;
	}

	public int getNumbersOfDisLikes() {
		return mNoOfDisLikes;
	}

	public void setNumbersOfDisLikes(int mNoOfDisLikes) {
		this.mNoOfDisLikes = mNoOfDisLikes;
	}

	/**
	 * Sorts promos with a larger new flag first: the result is the other promo's flag minus this
	 * one's. With this at 1 and the other at 0, 0 - 1 = -1, so this promo comes first. Equal flags
	 * give 0, and Collections.sort, being stable, keeps their earlier order. The argument must be
	 * a Promo, or the cast throws ClassCastException.
	 */
	public int compareTo(Object _promo) {
		return ((Promo) _promo).isNewPromo() - this.mIsNew;
	}

}
