package com.ixlafen.android.dealchaat.utilities;

/**
 * Settings of the app. The server addresses are not final, so that a run can point them at the
 * server it starts; by default they point at this machine.
 */
public class DealsLocatorSettings {

	/**
	 * Base address of the backend; server image and logo paths are appended to it.
	 */
	public static String SERVER_IP = "http://127.0.0.1:8080/apps";

	/**
	 * Path of the app's requests under SERVER_IP; the method name follows it.
	 */
	public static String ANDROID_REQUEST_URL = "/android/";

	/**
	 * Built once from SERVER_IP when the class loads. Changing SERVER_IP later leaves these three
	 * URLs unchanged.
	 */
	public static String PLACES_AUTOCOMPLETE_URL = SERVER_IP + "/maps/api/place/autocomplete/json?";

	public static String PLACES_DETAILS_URL = SERVER_IP + "/maps/api/place/details/json?";

	public static String GEOCODE_URL = SERVER_IP + "/maps/api/geocode/json?";

	/**
	 * Connect and read time-out of a request, in milliseconds.
	 */
	public static final int CONNECTION_TIME_OUT = 30000;

	public static final String FACEBOOK_APP_ID = "100000000000001";

	public static final String TWITTER_CONSUMER_KEY = "dealchaat-consumer-key";

	public static final String TWITTER_CONSUMER_SECRET = "dealchaat-consumer-secret";

	public static final String GCM_SENDER_ID = "100000000001";

	/**
	 * A new notification with this id replaces the one already shown.
	 */
	public static final int GCM_NOTIFICATION_ID = 1001;

	public static final String GCM_ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTRATION";

	public static final String GCM_ACTION_RECEIVER = "com.google.android.c2dm.intent.RECEIVE";
}
