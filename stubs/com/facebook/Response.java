// A plain stand-in for the Facebook SDK's Response, which can't be had here (a sign-in service):
// the answer of a stand-in Request, printed the way callers read it.
package com.facebook;

import java.util.Map;

public class Response {

	final int responseCode;
	final Map<String, Object> graphObject;
	private final String error;

	Response(int responseCode, Map<String, Object> graphObject, String error) {
		this.responseCode = responseCode;
		this.graphObject = graphObject;
		this.error = error;
	}

	/** The error, or null when the request succeeded. */
	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		return "{Response:  responseCode: " + responseCode + ", graphObject: " + graphObject + ", error: " + error
				+ ", isFromCache:false}";
	}
}
