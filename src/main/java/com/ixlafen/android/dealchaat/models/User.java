/*
 * Holds the account fields of one user as they are exchanged with the server; it has no logic,
 * only a getter and setter per field.
 */
package com.ixlafen.android.dealchaat.models;

/**
 * A signed-in user of the app. status is the server's reply status ("true" or "false").
 */
public class User {
	private int userId;
	private String firstName;
	private String lastName;
	private String email;
	private String password;
	/**
	 * Kept as text, so callers compare strings, for example "true".equals(getStatus()), rather
	 * than test a boolean; it is null until set.
	 */
	private String status;
	/**
	 * An int flag rather than a boolean; it starts at 0, so a fresh User reads as not subscribed.
	 */
	private int isSubscribed;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 1 when the user has a merchant subscription.
	 */
	public int getIsSubscribed() {
		return isSubscribed;
	}

	public void setIsSubscribed(int isSubscribed) {
		this.isSubscribed = isSubscribed;
	}
}
