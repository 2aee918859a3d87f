package com.ixlafen.android.dealchaat.notification;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ixlafen.android.dealchaat.GCMReceiver_using_broadcast;

import com.ixlafen.android.dealchaat.receiver.ReferralTracking;
import com.ixlafen.android.dealchaat.utilities.Utils;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device reaches the server with its install referrer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		BackendServer.start();
		BackendServer.reset();
	}

	@Test
	public void installReferrerSendsTheUtmFields() throws Exception {
		// delivered as the system delivers the store's broadcast to the manifest receiver
		new ReferralTracking().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail%26utm_campaign%3Dlaunch"));
		waitFor(() -> device() != null && device().has("utm_source"));
		JSONObject device = device();
		assertEquals("newsletter", device.getString("utm_source"));
		assertEquals("email", device.getString("utmMedium"));
		assertEquals("launch", device.getString("utmCampaign"));
	}

	@Test
	public void aRegistrationBroadcastWithAnErrorDoesNotMarkTheDeviceRegistered() {
		new GCMReceiver_using_broadcast().onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_DEVICE_REGISTERED", false));
	}

	@Test
	public void aMalformedReferrerDoesNotCrashTheReceiver() {
		new ReferralTracking().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnews%2"));
	}

	private JSONObject device() {
		return BackendServer.store().findBy("devices", "deviceId", Utils.getDeviceId(app));
	}
}
