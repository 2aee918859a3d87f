package com.ixlafen.android.dealchaat.utilities;

/**
 * Constants of the app: request codes and the registration modes sent to the server.
 */
public class DealsLocatorConstants {

	/**
	 * Request codes must differ within a screen so results can be told apart.
	 */
	public static final int LOCATION_SEARCH_CODE = 1001;

	public static final int NETWORK_SETTINGS_REQUESTCODE = 1002;

	/**
	 * These values are sent to the server, so keep the numbers.
	 */
	public static final int REGISTRATION_MODE_THROUGH_SIGNUP = 1;

	public static final int REGISTRATION_MODE_THROUGH_FACEBOOK = 2;

	public static final int REGISTRATION_MODE_THROUGH_TWITTER = 3;
}
