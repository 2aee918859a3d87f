package com.ixlafen.android.dealchaat.utilities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixlafen.android.dealchaat.components.UserPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers about the device, the network and dates. Dates from the server are "yyyy-MM-dd".
 */
public class Utils {

	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";

	public static boolean isGooglePlayServiceAvailable(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, hence the check.
		return info != null && info.isConnected();
	}

	/**
	 * The device's ANDROID_ID, or an id made once and kept in the preferences when there is none.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID is treated like a missing one.
		if (id == null || id.length() == 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			id = prefs.getString("deviceId", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit() writes before returning, so later calls read back this same id instead
				// of making a new one.
				prefs.edit().putString("deviceId", id).commit();
			}
		}
		return id;
	}

	/**
	 * The first Google account's address, else the address the user gave; never null.
	 */
	public static String getEmail(Context context) {
		// With several Google accounts, the first one listed is used.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length > 0) {
			return accounts[0].name;
		}
		String email = UserPreferences.getEmailAddress(context);
		return email == null ? "" : email;
	}

	public static String getModelNumber() {
		return Build.MODEL;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getTodayDate(String pattern) {
		// Locale.US keeps digits and month names the same whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/**
	 * Whole days from the date to today: 0 for today, 1 for yesterday; -1 when it can't be read.
	 */
	public static int getDateDifference(String date) {
		Date day = parseDate(date);
		if (day == null) {
			return -1;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(day);
		Calendar today = Calendar.getInstance();
		// Today at midnight is compared with the parsed date, also at midnight, so the time of day
		// doesn't count.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounding absorbs a 23- or 25-hour day: two days across a clock change is 47 h / 24 =
		// 1.96, which rounds to 2.
		return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
	}

	/**
	 * The date in the given pattern, or null when it can't be read.
	 */
	public static String formatDate(String date, String outPattern) {
		Date day = parseDate(date);
		return day == null ? null : new SimpleDateFormat(outPattern, Locale.US).format(day);
	}

	private static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// A new formatter on each call, because SimpleDateFormat is not thread-safe. Parsing
			// is lenient and reads only the leading yyyy-MM-dd, so trailing text such as a time is
			// ignored.
			return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}
