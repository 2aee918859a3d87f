/*
 * Calls Facade and UserManager as the screens do, then checks what BackendServer's store recorded.
 * setUp restarts and resets the server, fixes a preferred location and a radius, and saves a new
 * session id, which saveUserDealAction depends on. tearDown calls start after every test, which
 * undoes the stop in serverUnreachable.
 */
package com.ixlafen.android.dealchaat.activities.support;

import static org.junit.Assert.*;

import android.app.Application;

import backend.BackendServer;

import com.ixlafen.android.dealchaat.HomeViewActivityTest;
import com.ixlafen.android.dealchaat.components.UserManager;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.utilities.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The deals and account data path, called as the screens call it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class BackendPathTest {
	private Application app;
	private Facade facade;

	@Before
	public void setUp() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		app = RuntimeEnvironment.getApplication();
		facade = new Facade(app);
		facade.setPrefrredLocation(app, HomeViewActivityTest.location(28.6315, 77.2167));
		facade.setPrefrredRadius(app, 2f);
		// The session id is kept in UserPreferences. The action calls below succeed or fail
		// according to the id stored there.
		UserPreferences.setSessionId(app, facade.startNewSession());
	}

	@After
	public void tearDown() {
		BackendServer.start();
	}

	@Test
	public void installationLocationSessionAndUserAction() throws Exception {
		String deviceId = Utils.getDeviceId(app);
		assertTrue(new UserManager(app).updateC2dmRegistrationIdOnServer("push-1"));
		assertTrue(facade.updateInstallationInfoOnServer());
		JSONObject device = BackendServer.store().findBy("devices", "deviceId", deviceId);
		assertEquals("push-1", device.getString("registrationId"));
		assertEquals("googleplay", device.getString("source"));
		assertTrue(facade.updateUserLocationOnServer());
		// Reads the device object fetched before the location update, so the check relies on the
		// store updating that record in place.
		assertEquals(28.6315, device.getDouble("lat"), 1e-4);
		assertTrue(UserPreferences.getSessionId(app) > 0);
		assertTrue(facade.saveUserDealAction(3, 1, "fbAppShared", null));
		assertEquals("fbAppShared", BackendServer.store().find("actions", 1).getString("action"));
		// The server never issued this id, so the action must be refused.
		UserPreferences.setSessionId(app, 999);
		assertFalse(facade.saveUserDealAction(3, 1, "fbAppShared", null));
		// 16777216 is 2^24, so the next session id is 2^24 + 1. The action succeeding shows that
		// the id keeps full integer precision along the path.
		BackendServer.store().table("sessions").add(new JSONObject().put("id", 16777216).put("deviceId", "other"));
		UserPreferences.setSessionId(app, facade.startNewSession()); // 16777217, which no float holds
		assertTrue(facade.saveUserDealAction(3, 1, "fbAppShared", null));
	}

	@Test
	public void serverUnreachable() throws Exception {
		// With no server, each list load returns one placeholder whose id is -2, startNewSession
		// returns 0, updates return false, review and location suggestions return null, and search
		// suggestions come back empty.
		BackendServer.stop();
		assertEquals(-2, facade.loadDeals(0, 0).get(0).getDealId());
		assertEquals(-2, facade.loadDealsBySearch("pizza", 0).get(0).getDealId());
		assertEquals(-2, facade.loadLocationList(0, 0).get(0).getLocationId());
		assertEquals(-2, facade.getDealsCountPerCategory().get(0).getCategoryId());
		assertEquals(-2, facade.loginUser("asha@example.com", "secret1").getUserId());
		assertEquals(0, facade.startNewSession());
		assertFalse(facade.updateUserLocationOnServer());
		assertNull(facade.getAllReviewsByLocId(1, 0));
		assertTrue(facade.getSearchSuggestions("spi").isEmpty());
		assertNull(facade.getLocationSearchSuggestions("khan"));
	}
}
