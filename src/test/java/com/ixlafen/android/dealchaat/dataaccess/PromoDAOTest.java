package com.ixlafen.android.dealchaat.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		DatabaseHelper.getInstance(app, "dealslocator").getDatabase().delete("promo", null, null);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Promo> fetch(JSONArray merchants) {
		HashMap<String, Object> reply = new NotificationDAOImpl().getPromoDetailsByMerchants(merchants);
		assertEquals("1", reply.get("responseCode").toString());
		reply.get("message").toString();
		return (ArrayList<Promo>) reply.get("data");
	}

	@Test
	public void pushedPromosAreStoredListedAndMarkedRead() throws Exception {
		ArrayList<Promo> promos = fetch(new JSONArray("[1]"));
		assertEquals(6, promos.size());
		PromoDAO promoDAO = new PromoDAO(app);
		assertEquals("1", promoDAO.addPromo(promos).getStatus());
		// the same push again replaces, it does not add
		promoDAO.addPromo(fetch(new JSONArray("[1]")));

		ArrayList<Promo> stored = promoDAO.getPromos(-1);
		assertEquals(6, stored.size());
		Promo first = stored.get(0);
		assertEquals(33, first.getPromoID());
		assertEquals("Spice Route", first.getOrganisationName());
		assertEquals(1, first.isNewPromo());
		assertEquals("/images/food.png", first.getPromoImageUrl().get(0));
		assertEquals(28.495, Double.valueOf(first.getPromoLocations().get(0).getLatitude()), 1e-6);
		assertTrue(first.getCreationDate().compareTo(stored.get(1).getCreationDate()) >= 0);

		promoDAO.markNotificationAsRead(first.getPromoID());
		for (Promo p : promoDAO.getPromos(-1))
			assertEquals(p.getPromoID() == first.getPromoID() ? 0 : 1, p.isNewPromo());
	}

	@Test
	public void aPushNamingNoCurrentPromosStoresNothing() throws Exception {
		BackendServer.store().table("deals").clear();
		HashMap<String, Object> reply = new NotificationDAOImpl().getPromoDetailsByMerchants(new JSONArray("[1, 99]"));
		assertEquals("0", reply.get("responseCode"));
		assertTrue(new PromoDAO(app).getPromos(-1).isEmpty());
	}
}
