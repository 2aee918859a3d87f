// A plain stand-in for Play services' ConnectionResult that lets the app's code run: the result
// of a connection attempt, carried by its status code.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	private final int statusCode;

	public ConnectionResult(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getErrorCode() {
		return statusCode;
	}
}
