/*
 * Holds one merchant subscription and implements Serializable, so an instance can be passed whole
 * wherever Java serialization is used. No serialVersionUID is declared, so the runtime derives one
 * from the class shape.
 */
package com.ixlafen.android.dealchaat.models;

/**
 * A merchant's subscription. validityStatus is "active" or "expired".
 */
public class Subscription implements java.io.Serializable {
	private int org_id;
	private int subscriptionId;
	private String organisationName;
	/**
	 * The "" default lets callers call equals on it before anything is set.
	 */
	private String validityStatus = "";

	public int getOrg_id() {
		return org_id;
	}

	public void setOrg_id(int org_id) {
		this.org_id = org_id;
	}

	public int getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(int subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getOrganisationName() {
		return organisationName;
	}

	public void setOrganisationName(String organisationName) {
		this.organisationName = organisationName;
	}

	public String getValidityStatus() {
		return validityStatus;
	}

	public void setValidityStatus(String validityStatus) {
		this.validityStatus = validityStatus;
	}
}
