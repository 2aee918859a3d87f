/*
 * Exercises the subscribed-merchant path against the in-process BackendServer:
 * SubscribedMerchantRemoteDAO fetches lists, SubscribedMerchantsLocalDAOImpl stores them and local
 * edits, and SubscribeMerchantService sends what is unsynced. Each test starts from the seeded
 * server store and an emptied subscribed_merchant table. Changes go in locally, sync() runs the
 * service until it stops itself, and getNonSyncedMerchants then shows what the service did not get
 * accepted.
 */
package com.ixlafen.android.dealchaat.service;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ixlafen.android.dealchaat.dataaccess.DatabaseHelper;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantRemoteDAO;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantsLocalDAOImpl;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;

import backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The merchants a user follows: the server's list and search as ManageSubscribedMerchants reads
 * them, changes stored locally first, and this service sending them.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeMerchantServiceTest {

	private static final String EMAIL = "asha@example.com";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SubscribedMerchantRemoteDAO remote = new SubscribedMerchantRemoteDAO();
	private SubscribedMerchantsLocalDAOImpl local;

	@Before
	public void setUp() {
		// start() also points DealsLocatorSettings at the server, and it must run again here
		// because a test may have stopped the server; reset() then restores the seeded data.
		BackendServer.start();
		BackendServer.reset();
		local = new SubscribedMerchantsLocalDAOImpl(app);
		// the database stays open across tests
		DatabaseHelper.getInstance(app, "dealslocator").getDatabase().delete("subscribed_merchant", null, null);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<SubscribedMerchant> data(HashMap<String, Object> reply) {
		// The remote DAO's reply map carries the parsed merchant list under "data"; the cast
		// assumes that shape.
		return (ArrayList<SubscribedMerchant>) reply.get("data");
	}

	/**
	 * A merchant for EMAIL with status 1, named by its own code, ready to be added locally as an
	 * unsynced row.
	 */
	private SubscribedMerchant merchant(String code) {
		SubscribedMerchant m = new SubscribedMerchant();
		m.setEmail(EMAIL);
		m.setOrgCode(code);
		m.setOrgName(code);
		m.setStatus(1);
		m.setCreationDate("2025-05-01");
		return m;
	}

	/** Starts the service as the screens do and waits until it has stopped itself. */
	private void sync() throws Exception {
		SubscribeMerchantService service = Robolectric.buildService(SubscribeMerchantService.class, new Intent()).create()
				.startCommand(0, 1).get();
		// waitFor polls until the service has called stopSelf, so assertions after sync() see its
		// finished work.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void noMerchantsFoundAnswersResponseCodeZero() throws Exception {
		assertEquals("0", remote.getSubscribedMerchants("nobody@example.com", "-1").get("responseCode"));
	}

	@Test
	public void theServersListAgainDoesNotUndoAPendingChange() throws Exception {
		local.addSubscribedMerchant(data(remote.getSubscribedMerchants(EMAIL, "-1")));
		// Sets ORG1's status to 0 locally, leaving a change not yet sent.
		assertTrue(local.updateMerchant(0, 0, EMAIL, "ORG1"));

		// the server's list again does not undo the pending change
		local.addSubscribedMerchant(data(remote.getSubscribedMerchants(EMAIL, "-1")));
		// Re-adding the server's list must keep the local status 0 rather than overwrite it with
		// the server's value.
		assertEquals(0, local.getSubscribedMerchants(EMAIL, -1).get(0).getStatus());
	}

	@Test
	public void aChangeTheServerRefusesStaysUnsynced() throws Exception {
		ArrayList<SubscribedMerchant> added = new ArrayList<SubscribedMerchant>();
		added.add(merchant("ORG7"));
		added.add(merchant("NOSUCH"));
		local.addSubscribedMerchant(added);

		sync();
		ArrayList<SubscribedMerchant> left = local.getNonSyncedMerchants();
		// ORG7 was accepted and marked synced, while NOSUCH was not, so exactly one row is left.
		assertEquals(1, left.size());
		assertEquals("NOSUCH", left.get(0).getOrgCode());

		// The settings still point at the closed port, so the service's call fails and NOSUCH
		// stays unsynced; the finally block restarts the server either way.
		BackendServer.stop();
		try {
			sync();
			assertEquals(1, local.getNonSyncedMerchants().size());
		} finally {
			BackendServer.start();
		}
	}

	@Test
	public void theServiceStopsWithNothingToSendOnAMalformedReplyAndOffline() throws Exception {
		// With an empty table, the service must find nothing to send and stop.
		sync();
		ArrayList<SubscribedMerchant> added = new ArrayList<SubscribedMerchant>();
		added.add(merchant("ORG7"));
		local.addSubscribedMerchant(added);
		// The reply has no top-level "status", so the server adds "true", but its data entry
		// carries no merchant fields. register returns the real handler, which the finally block
		// puts back.
		BackendServer.Handler given = BackendServer.register("updateSubscribedMerchants",
				r -> new JSONObject().put("data", new JSONArray().put(new JSONObject().put("status", "1"))));
		try {
			sync();
		} finally {
			BackendServer.register("updateSubscribedMerchants", given);
		}
		// A null active network makes the device look offline for the last run.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sync();
		assertEquals(1, local.getNonSyncedMerchants().size());
	}
}
