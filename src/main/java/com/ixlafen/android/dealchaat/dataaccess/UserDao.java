/*
 * Declares the server requests for the device and its user; every method may throw any Exception,
 * so callers must handle network and parsing failures themselves.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import android.location.Location;

import java.util.HashMap;

/**
 * Server requests about the device and its user: registration, location, session and actions.
 */
public interface UserDao {
	boolean sendDeviceInfoToServer(String deviceId, String modelNumber, String androidversion,
			String appVersion, String manufacturerName, String c2dmRegistrationId, String email,
			String installationSource, HashMap<String, String> referralParams) throws Exception;

	/**
	 * Location here is android.location.Location, not the app's models.Location, which has the
	 * same simple name.
	 */
	boolean sendLocationOfUserToServer(String deviceId, Location location) throws Exception;

	int getNewSessionId(String deviceId, Location location) throws Exception;

	boolean saveUserDealAction(String deviceId, int sessionId, int dealId, int locationId,
			String action, String shortUrl) throws Exception;
}
