// A plain stand-in for the Facebook SDK's Session, which can't be had here (a sign-in service):
// a session opens at once, with no login screen and no network, and tells its callbacks on the
// main thread. Its token is remembered in the app's preferences, so a later new Session starts
// as CREATED_TOKEN_LOADED until closeAndClearTokenInformation. The account that the "me"
// request answers with is the one set with setTestAccount (none by default).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Session {

	private static Session activeSession;
	/** The signed-in account's profile ("email", "first_name", "last_name"), or null. */
	static Map<String, Object> account;
	/** Objects the account has liked ("me/og.likes"). */
	static final Set<String> likes = new HashSet<String>();
	/** Whether the account has taken back the app's permission to publish: a like then answers 403. */
	static boolean publishRefused;

	private final SharedPreferences tokenCache;
	private SessionState state;
	private final Set<StatusCallback> callbacks = new LinkedHashSet<StatusCallback>();

	public Session(Context context) {
		tokenCache = context.getSharedPreferences("facebook_session_standin", Context.MODE_PRIVATE);
		state = tokenCache.getBoolean("token", false) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	/** Puts an account on the stand-in (first name null: no account; email null: an account that
	 * gives no e-mail); it starts with no likes and may publish. */
	public static void setTestAccount(String email, String firstName, String lastName) {
		likes.clear();
		publishRefused = false;
		account = null;
		if (firstName != null) {
			account = new HashMap<String, Object>();
			if (email != null) {
				account.put("email", email);
			}
			account.put("first_name", firstName);
			account.put("last_name", lastName);
		}
	}

	public static void setPublishRefused(boolean refused) {
		publishRefused = refused;
	}

	public static boolean hasTestAccount() {
		return account != null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Nothing is kept in a saved instance state here, so there is nothing to restore. */
	public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	/** Without the login UI, only a session with a remembered token opens. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (!allowLoginUI && session.state != SessionState.CREATED_TOKEN_LOADED) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest openRequest) {
		if (openRequest.callback != null) {
			addCallback(openRequest.callback);
		}
		// Opens from any state, even an already opened or closed session. The SDK throws
		// UnsupportedOperationException unless the state is CREATED or CREATED_TOKEN_LOADED.
		tokenCache.edit().putBoolean("token", true).commit();
		changeState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		tokenCache.edit().remove("token").commit();
		changeState(SessionState.CLOSED);
	}

	private void changeState(final SessionState newState) {
		state = newState;
		final List<StatusCallback> toCall = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : toCall) {
					callback.call(Session.this, newState, null);
				}
			}
		});
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	/** A callback already added is not added twice. */
	public void addCallback(StatusCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** No login screen is started here, so no result is this session's. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}

		/** Every permission is granted. */
		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}
}
