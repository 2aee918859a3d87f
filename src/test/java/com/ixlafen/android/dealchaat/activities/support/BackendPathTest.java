package com.ixlafen.android.dealchaat.activities.support;

import static org.junit.Assert.*;

import android.app.Application;

import backend.BackendServer;

import com.ixlafen.android.dealchaat.HomeViewActivityTest;
import com.ixlafen.android.dealchaat.components.UserManager;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.DealsManagerDaoImpl;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.LikeDislike;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.util.ArrayList;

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
		UserPreferences.setSessionId(app, facade.startNewSession());
	}

	@After
	public void tearDown() {
		BackendServer.start();
	}

	private static Category category(int id) {
		Category category = new Category();
		category.setCategoryID(id);
		return category;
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
		assertEquals(28.6315, device.getDouble("lat"), 1e-4);
		assertTrue(UserPreferences.getSessionId(app) > 0);
		assertTrue(facade.saveUserDealAction(3, 1, "fbAppShared", null));
		assertEquals("fbAppShared", BackendServer.store().find("actions", 1).getString("action"));
		UserPreferences.setSessionId(app, 999);
		assertFalse(facade.saveUserDealAction(3, 1, "fbAppShared", null));
	}

	@Test
	public void storeLocationsOfCategoryPaged() throws Exception {
		facade.setPrefrredCategory(app, category(1));
		ArrayList<DealLocation> food = facade.loadLocationList(0, 0);
		assertEquals(4, food.size());
		assertEquals("Noodle Bar Connaught", food.get(0).getLocationName());
		for (DealLocation location : food) {
			assertEquals(1, location.getCategory().getCategoryId());
		}
		assertEquals(12, food.get(1).getReviewCounts());
		assertEquals(4, food.get(1).getDealCounts());
		facade.setPrefrredCategory(app, category(0));
		facade.setPrefrredRadius(app, 50f);
		assertEquals(10, facade.loadLocationList(0, 0).size());
		assertEquals(9, facade.loadLocationList(0, 11).size());
		assertEquals(-1, facade.loadLocationList(0, 21).get(0).getLocationId());
	}

	@Test
	public void reviewsPagedAddReviewAndLikes() throws Exception {
		ArrayList<Review> first = facade.getAllReviewsByLocId(1, 0);
		assertEquals(10, first.size());
		assertEquals(12, first.get(0).getTotalReviews());
		assertEquals("Best thali in the area", first.get(0).getDescription());
		assertEquals(2, facade.getAllReviewsByLocId(1, first.size() - 1).size());
		assertTrue(facade.addStoreReview(1, 1, 1, "Asha Verma", "Quick lunch"));
		assertEquals("Quick lunch", facade.getAllReviewsByLocId(1, 0).get(0).getDescription());
		assertFalse(facade.addStoreReview(1, 1, 1, "Asha Verma", ""));
		LikeDislike like = facade.saveLikeDislike(1, 1, 2, 1, 1);
		assertEquals(1, like.getLikes());
		assertEquals(1, like.getLikeState());
		like = facade.saveLikeDislike(1, 1, 2, 1, 0);
		assertEquals(0, like.getLikes());
		assertEquals(1, like.getDislikes());
		Deal deal = facade.loadDealsByLocation(1, 0, 0, 0).get(0);
		assertEquals(1, deal.getDislikes());
		assertEquals(0, deal.getLikeState());
	}

	@Test
	public void facebookSignUpOfAKnownEmailAndResetOfAnUnknownOne() throws Exception {
		User user = new User();
		user.setFirstName("Meera");
		user.setEmail("meera@example.com");
		user.setPassword("pw1");
		assertEquals(3, facade.saveNewUsr(user, DealsLocatorConstants.REGISTRATION_MODE_THROUGH_SIGNUP).getUserId());
		// an account that exists already signs in through Facebook
		assertEquals(3, facade.saveNewUsr(user, DealsLocatorConstants.REGISTRATION_MODE_THROUGH_FACEBOOK).getUserId());
		assertEquals(1, facade.loginUser("ravi@example.com", "merchant1").getIsSubscribed());
		User unknown = new DealsManagerDaoImpl().resetPassword("nobody@example.com", "x");
		assertEquals("false", unknown.getStatus());
		assertEquals("No account with this e-mail address", unknown.getFirstName());
	}

	@Test
	public void serverUnreachable() throws Exception {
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
