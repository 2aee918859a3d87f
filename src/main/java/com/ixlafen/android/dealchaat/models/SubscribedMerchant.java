/*
 * Holds one followed merchant as it is read from or written to the local table, plus a selected
 * flag that lives only in memory. The strings and orgId start non-null, so a fresh instance can be
 * stored and sorted without null checks.
 */
package com.ixlafen.android.dealchaat.models;

/**
 * A merchant that a user (by e-mail) follows. status is 1 when subscribed and 0 when not;
 * logo is a server path ("" when the merchant has none). Sorted by organisation name.
 */
public class SubscribedMerchant implements Comparable<SubscribedMerchant> {
	private String email = "";
	private String orgCode = "";
	private Integer orgId = 0;
	private String orgName = "";
	private String logo = "";
	private int status;
	/**
	 * Unlike the other strings it has no default, so it stays null until set, and the DAO stores
	 * it as it is.
	 */
	private String creationDate;
	/**
	 * Not a table column: the DAO never writes it and never reads it back, so it resets to false
	 * on every fresh read.
	 */
	private boolean selected;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public Integer getOrgId() {
		return orgId;
	}

	public void setOrgId(Integer orgId) {
		this.orgId = orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int compareTo(SubscribedMerchant another) {
		// compareToIgnoreCase puts "acme" before "Bazaar" and returns 0 for "Acme" against "ACME",
		// so case-only duplicates keep no defined order between them.
		return orgName.compareToIgnoreCase(another.orgName);
	}
}
