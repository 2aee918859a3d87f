// A plain stand-in for Play services' ConnectionResult that lets the app's code run: the result
// of a connection attempt; the stand-in client never fails, so only SUCCESS is read.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
