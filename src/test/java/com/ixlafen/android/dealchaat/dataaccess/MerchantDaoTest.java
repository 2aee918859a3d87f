package com.ixlafen.android.dealchaat.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.Subscription;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/** The merchant dashboard's server work, called as MerchantDashboard and its fragments call it. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDaoTest {

	private final MerchantDao dao = new MerchantDao();

	@Before
	public void startServer() {
		BackendServer.start();
		BackendServer.reset();
	}

	@SuppressWarnings("unchecked")
	private Deal firstDeal(int userId) throws Exception {
		return ((ArrayList<Deal>) dao.getDashboardData("dev-1", 0, userId, null).get("deals")).get(0);
	}

	@Test
	public void subscribingWithAnOrganisationNameOpensTheDashboard() throws Exception {
		assertFalse((Boolean) dao.getDashboardData("dev-1", 0, 1, null).get("status"));

		HashMap<String, Object> map = dao.getDashboardData("dev-1", 0, 1, "Asha Sweets");
		assertTrue((Boolean) map.get("status"));
		assertTrue((Boolean) map.get("isAllowed"));
		Subscription subscription = (Subscription) map.get("subscription");
		assertEquals("Asha Sweets", subscription.getOrganisationName());
		assertEquals("active", subscription.getValidityStatus());
		assertTrue(((ArrayList<Deal>) map.get("deals")).isEmpty());

		// a later refresh with the name is a plain fetch of the same subscription
		Subscription again = (Subscription) dao.getDashboardData("dev-1", 0, 1, "Asha Sweets").get("subscription");
		assertEquals(subscription.getSubscriptionId(), again.getSubscriptionId());
	}

	@Test
	public void postUploadUpdateAndDeleteADeal() throws Exception {
		Subscription s = (Subscription) dao.getDashboardData("dev-1", 0, 2, null).get("subscription");
		Deal deal = firstDeal(2);
		assertEquals(1, s.getOrg_id());
		deal.setDealId(0);
		deal.setDealDescription("Two for one on Fridays");
		deal.setStartDate("2025-02-01");
		deal.setEndDate("2031-03-31");
		deal.setImageUrl("");
		deal.getDealLocation().setLocationAddress("5 New Street, Saket");
		int dealId = dao.postDealData(s.getOrg_id(), s.getSubscriptionId(), 2, deal);
		assertTrue(dealId > 0);

		File image = File.createTempFile("deal", ".png");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		assertTrue(dao.uploadImage(String.valueOf(dealId), s.getOrg_id(), image.getPath()).startsWith("200~"));

		Deal posted = firstDeal(2);
		assertEquals(dealId, posted.getDealId());
		assertEquals("01-02-2025", posted.getStartDate());
		assertEquals("31-03-2031", posted.getEndDate());
		assertEquals("5 New Street, Saket", posted.getDealLocation().getLocationAddress());
		InputStream served = new URL(posted.getImageUrl()).openStream();
		assertEquals(3, served.readAllBytes().length);

		posted.setDealDescription("Three for two");
		posted.setStartDate("2025-02-01");
		posted.setEndDate("2031-03-31");
		posted.setImageUrl(posted.getImageUrl().replace(DealsLocatorSettings.SERVER_IP, ""));
		assertTrue(dao.updateDeal(s.getOrg_id(), s.getSubscriptionId(), 2, posted));
		assertEquals("Three for two", firstDeal(2).getDealDescription());

		assertTrue(dao.deletedeal(dealId, posted.getDealLocation().getLocationId(), 2, s.getSubscriptionId()));
		assertNotEquals(dealId, firstDeal(2).getDealId());
	}

	@Test
	public void anExpiredSubscriptionPostsNothingUntilRenewed() throws Exception {
		BackendServer.store().find("subscriptions", 1).put("validUntil", "2020-01-01");
		Subscription s = (Subscription) dao.getDashboardData("dev-1", 0, 2, null).get("subscription");
		assertEquals("expired", s.getValidityStatus());
		Deal deal = firstDeal(2);
		deal.setStartDate("2025-02-01");
		deal.setEndDate("2031-03-31");
		assertEquals(0, dao.postDealData(s.getOrg_id(), s.getSubscriptionId(), 2, deal));
		assertFalse(dao.updateDeal(s.getOrg_id(), s.getSubscriptionId(), 2, deal));

		assertFalse(dao.renewSubscription(1, s.getSubscriptionId(), s.getOrg_id()));
		assertTrue(dao.renewSubscription(2, s.getSubscriptionId(), s.getOrg_id()));
		s = (Subscription) dao.getDashboardData("dev-1", 0, 2, null).get("subscription");
		assertEquals("active", s.getValidityStatus());
		assertTrue(dao.postDealData(s.getOrg_id(), s.getSubscriptionId(), 2, deal) > 0);
	}

	@Test
	public void aFailedUploadAnswersWithAnErrorCode() throws Exception {
		File image = File.createTempFile("deal", ".png");
		Files.write(image.toPath(), new byte[] { 1 });
		String reply = dao.uploadImage("9999", 1, image.getPath());
		assertFalse(reply.startsWith("200~"));
		assertEquals("No such deal", reply.split("~")[1]);
		File empty = File.createTempFile("deal", ".png");
		assertFalse(dao.uploadImage(String.valueOf(firstDeal(2).getDealId()), 1, empty.getPath()).startsWith("200~"));
	}
}
