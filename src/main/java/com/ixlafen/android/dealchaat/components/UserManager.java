/*
 * Sends device registration, location and session requests to the server, building a new
 * UserDaoImpl for each call. The device is identified by the id Utils derives from the context
 * given at construction. Exceptions are rethrown unchanged.
 */
package com.ixlafen.android.dealchaat.components;

import android.content.Context;
import android.location.Location;

import com.ixlafen.android.dealchaat.dataaccess.UserDao;
import com.ixlafen.android.dealchaat.dataaccess.UserDaoImpl;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.util.HashMap;

public class UserManager {
	private Context currentContext = null;

	public UserManager(Context c) {
		currentContext = c;
	}

	/**
	 * Sends model, Android version, manufacturer, account email, a fixed app version and store,
	 * and the referral parameters; the registration id goes out empty.
	 */
	public boolean sendDeviceInfoToServer(HashMap<String, String> referralParams)
			throws Exception {
		try {
			UserDao userDao = new UserDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String emailAddress = Utils.getEmail(currentContext);
			String device = Utils.getModelNumber();
			String deviceVersion = Utils.getAndroidVersion();
			String deviceManufacturer = Utils.getManufacturer();
			String appVersion = "4.7";
			String appStore = "googleplay";

			return userDao.sendDeviceInfoToServer(deviceId, device,
					deviceVersion, appVersion, deviceManufacturer, "",
					emailAddress, appStore, referralParams);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Uses the same DAO call as sendDeviceInfoToServer, now carrying the registration id and
	 * passing null for the referral parameters.
	 */
	public boolean updateC2dmRegistrationIdOnServer(String c2dmRegistrationId)
			throws Exception {
		try {
			UserDao userDao = new UserDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			String device = Utils.getModelNumber();
			String deviceVersion = Utils.getAndroidVersion();
			String deviceManufacturer = Utils.getManufacturer();
			String appVersion = "4.7";
			String appStore = "googleplay";
			String emailAddress = Utils.getEmail(currentContext);

			return userDao.sendDeviceInfoToServer(deviceId, device,
					deviceVersion, appVersion, deviceManufacturer,
					c2dmRegistrationId, emailAddress, appStore, null);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Only the device id and the location are sent.
	 */
	public boolean updateDeviceLocationOnServer(Location location)
			throws Exception {
		try {
			UserDao userDao = new UserDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			return userDao.sendLocationOfUserToServer(deviceId, location);
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Returns the session id the server issues; this method does not store it in UserPreferences.
	 */
	public int startNewSession(Location location) throws Exception {
		try {
			UserDao userDao = new UserDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			return userDao.getNewSessionId(deviceId, location);
		} catch (Exception ex) {
			throw ex;
		}

	}

	public boolean saveUserDealAction(int dealId, int locationId,
			String action, String shareUrl) throws Exception {
		try {
			UserDao userDao = new UserDaoImpl();
			String deviceId = Utils.getDeviceId(currentContext);
			// Sent as an int here, whereas DealsManager sends its string form.
			int sessionId = UserPreferences.getSessionId(currentContext);
			return userDao.saveUserDealAction(deviceId, sessionId, dealId,
					locationId, action, shareUrl);
		} catch (Exception ex) {
			throw ex;
		}
	}
}
