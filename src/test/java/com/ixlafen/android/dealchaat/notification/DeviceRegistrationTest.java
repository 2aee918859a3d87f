package com.ixlafen.android.dealchaat.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.receiver.ReferralTracking;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.utilities.Utils;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device reaches the server with its push id (GCMRegistration) and its install referrer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		BackendServer.start();
		BackendServer.reset();
	}

	/** The server's record of this device once it has the field, waiting for the app's tasks. */
	private JSONObject deviceWith(String field) throws Exception {
		JSONObject device = null;
		for (int i = 0; i < 1500 && (device == null || !device.has(field)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			device = BackendServer.store().findBy("devices", "deviceId", Utils.getDeviceId(app));
		}
		assertTrue(device != null && device.has(field));
		return device;
	}

	@Test
	public void registrationIdIsStoredAndSent() throws Exception {
		new GCMRegistration(app).register();
		String id = deviceWith("registrationId").getString("registrationId");
		assertEquals(GoogleCloudMessaging.getInstance(app).register(DealsLocatorSettings.GCM_SENDER_ID), id);
		assertEquals(id, UserPreferences.getGCMRegistrationID(app));
	}

	@Test
	public void installReferrerSendsTheUtmFields() throws Exception {
		// delivered as the system delivers the store's broadcast to the manifest receiver
		new ReferralTracking().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail%26utm_campaign%3Dlaunch"));
		JSONObject device = deviceWith("utm_source");
		assertEquals("newsletter", device.getString("utm_source"));
		assertEquals("email", device.getString("utmMedium"));
		assertEquals("launch", device.getString("utmCampaign"));
	}
}
