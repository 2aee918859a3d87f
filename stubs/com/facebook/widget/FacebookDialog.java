// A plain stand-in for the Facebook SDK's FacebookDialog, which can't be had here (a sign-in
// service): presenting a share dialog shows nothing and hands back its pending call at once.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

public class FacebookDialog {

	private FacebookDialog() {
	}

	public PendingCall present() {
		return new PendingCall();
	}

	public static class PendingCall {
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class ShareDialogBuilder {

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setLink(String link) {
			// The link is dropped, unlike in the SDK.
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog();
		}
	}
}
