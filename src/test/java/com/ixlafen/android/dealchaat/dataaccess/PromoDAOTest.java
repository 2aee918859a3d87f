/*
 * Fetches the promos of given merchant ids from BackendServer with NotificationDAOImpl, stores
 * them with PromoDAO and counts them. setUp resets the server and deletes every promo row, so the
 * count starts at zero.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixlafen.android.dealchaat.models.Promo;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The promos a push names, fetched and stored as GCMNotificationIntentService does, then listed
 * and opened as NotificationActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoDAOTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		BackendServer.start();
		BackendServer.reset();
		// Clears the promo table directly through the database, so promos stored by an earlier
		// test are not counted.
		DatabaseHelper.getInstance(app, "dealslocator").getDatabase().delete("promo", null, null);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Promo> fetch(JSONArray merchants) {
		// The reply map has responseCode "1" on success and the promos under "data". fetch fails
		// the test on any other code.
		HashMap<String, Object> reply = new NotificationDAOImpl().getPromoDetailsByMerchants(merchants);
		assertEquals("1", reply.get("responseCode").toString());
		return (ArrayList<Promo>) reply.get("data");
	}

	@Test
	public void theSamePushAgainReplacesItsPromos() throws Exception {
		PromoDAO promoDAO = new PromoDAO(app);
		// addPromo reports status "1" when the promos are stored.
		assertEquals("1", promoDAO.addPromo(fetch(new JSONArray("[1]"))).getStatus());
		// the same push again replaces, it does not add
		promoDAO.addPromo(fetch(new JSONArray("[1]")));
		// Two adds of merchant 1's promos leave six rows, so the second add replaced the first set
		// instead of doubling it.
		assertEquals(6, promoDAO.getPromos(-1).size());
	}
}
