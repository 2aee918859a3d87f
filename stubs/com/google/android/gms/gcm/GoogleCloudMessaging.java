// A plain stand-in for Google Cloud Messaging (a retired push service) that lets the app's code
// run: register gives a registration id, and getMessageType reads a received push intent. A push is
// delivered by sending the broadcast that GCM would send (action RECEIVE with extra "msg").
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();
	private final String registrationId = "gcm-" + UUID.randomUUID();

	public static GoogleCloudMessaging getInstance(Context context) {
		return instance;
	}

	/** Gives this installation's id, the same one on every call. */
	public String register(String... senderIds) throws IOException {
		// Sender ids are ignored and no network call is made, unlike GCM.
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction()))
			return null;
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
