// A plain stand-in for the Facebook SDK's DialogError, which can't be had here (a sign-in
// service): the failure of a stand-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
