// A plain stand-in for the Facebook SDK's HttpMethod, which can't be had here (a sign-in
// service).
package com.facebook;

public enum HttpMethod {
	/**
	 * The SDK's HttpMethod also has DELETE.
	 */
	GET, POST
}
