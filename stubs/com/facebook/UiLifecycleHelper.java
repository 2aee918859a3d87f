// A plain stand-in for the Facebook SDK's UiLifecycleHelper, which can't be had here (a sign-in
// service): it keeps the share dialog that was presented and reports it complete with the next
// activity result; the lifecycle calls have nothing to do.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		// Codes are ignored: even a cancelled share completes here, unlike the SDK.
		if (pendingCall != null && callback != null) {
			callback.onComplete(pendingCall, new Bundle());
		}
		pendingCall = null;
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}
}
