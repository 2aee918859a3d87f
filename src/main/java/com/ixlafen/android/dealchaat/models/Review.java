package com.ixlafen.android.dealchaat.models;

/**
 * One review of a store. totalReviews is the number of reviews of that store on the server.
 */
public class Review {
	private String userName;
	private String description;
	private String date;
	/**
	 * This counts the server's reviews of the store, not the loaded ones. It can exceed the number
	 * of Review objects a page holds.
	 */
	private int totalReviews;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getTotalReviews() {
		return totalReviews;
	}

	public void setTotalReviews(int totalReviews) {
		this.totalReviews = totalReviews;
	}
}
