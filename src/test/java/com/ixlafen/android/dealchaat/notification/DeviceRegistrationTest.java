/*
 * Checks how install-referrer and push-registration broadcasts reach the server or the
 * preferences. The receivers are called directly with the intents the system would deliver. Server
 * results are read from the devices table under this device's id, and polled with waitFor. One
 * test points the static SERVER_IP at a local socket that sends a truncated reply, and restores it
 * in finally.
 */
package com.ixlafen.android.dealchaat.notification;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ixlafen.android.dealchaat.GCMReceiver_using_broadcast;
import com.ixlafen.android.dealchaat.activities.support.Facade;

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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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
		// Waits for both the device row and its utm_source field, because the upload finishes
		// after onReceive returns.
		waitFor(() -> device() != null && device().has("utm_source"));
		JSONObject device = device();
		assertEquals("newsletter", device.getString("utm_source"));
		// utm_source keeps its name, but medium and campaign are stored under the keys utmMedium
		// and utmCampaign.
		assertEquals("email", device.getString("utmMedium"));
		assertEquals("launch", device.getString("utmCampaign"));
	}

	@Test
	public void aRegistrationBroadcastWithAnErrorDoesNotMarkTheDeviceRegistered() {
		new GCMReceiver_using_broadcast().onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// An error extra carries no registration id, so IS_DEVICE_REGISTERED must stay at its
		// false default.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("IS_DEVICE_REGISTERED", false));
	}

	@Test
	public void aMalformedReferrerDoesNotCrashTheReceiver() {
		// The trailing "%2" is an incomplete escape. The test passes if onReceive returns without
		// throwing.
		new ReferralTracking().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dnews%2"));
	}

	@Test
	public void aRegistrationReplyCutOffMidwayIsNoRegistration() throws Exception {
		String serverIp = DealsLocatorSettings.SERVER_IP;
		// Port 0 picks any free port. A backlog of 1 and the loopback address are enough for the
		// single request.
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					// Reads the request once, then answers 200 with a Content-Length of 100 but
					// only a few body bytes. It closes when the try block ends, which leaves the
					// JSON cut off.
					s.getInputStream().read(new byte[65536]);
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"status\":".getBytes());
				} catch (Exception e) {
				}
			}).start();
			// SERVER_IP is static, so every server call in this process goes to the socket until
			// finally restores it.
			DealsLocatorSettings.SERVER_IP = "http://127.0.0.1:" + cut.getLocalPort() + "/apps";
			// A reply cut off midway must make updateInstallationInfoOnServer return false rather
			// than succeed.
			assertFalse(new Facade(app).updateInstallationInfoOnServer());
		} finally {
			DealsLocatorSettings.SERVER_IP = serverIp;
		}
	}

	/**
	 * Returns the devices row for this device's id, or null while the server has none. The waitFor
	 * conditions allow for the null.
	 */
	private JSONObject device() {
		return BackendServer.store().findBy("devices", "deviceId", Utils.getDeviceId(app));
	}
}
