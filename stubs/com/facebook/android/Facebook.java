// A plain stand-in for the Facebook SDK's legacy Facebook class, which can't be had here (a
// sign-in service): a dialog completes at once on the main thread, posting as the stand-in
// Session's account (a new post id each time), or fails when no account is set.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

public class Facebook {

	private static int postCount;

	public Facebook(String appId) {
	}

	public void setSession(Session session) {
	}

	public void dialog(Context context, final String action, Bundle parameters, final DialogListener listener) {
		final boolean hasAccount = Session.hasTestAccount();
		// Parameters are ignored; onCancel and onFacebookError never come, unlike the SDK.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!hasAccount) {
					listener.onError(new DialogError("no signed-in account for " + action));
					return;
				}
				Bundle values = new Bundle();
				values.putString("post_id", "post_" + (++postCount));
				listener.onComplete(values);
			}
		});
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
