package com.ixlafen.android.dealchaat.models;

/**
 * The outcome of a store operation: status "1" on success.
 */
public class ResultStatus {
	/**
	 * Kept as text, so compare it with "1" rather than parse it.
	 */
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
