package com.ixlafen.android.dealchaat.activities.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import backend.BackendServer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.maps.GeoPoint;
import com.ixlafen.android.dealchaat.components.MyLocation;
import com.ixlafen.android.dealchaat.components.UserManager;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.DealsManagerDaoImpl;
import com.ixlafen.android.dealchaat.dataaccess.GeocoderDAO;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.LikeDislike;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.models.SearchSuggestion;
import com.ixlafen.android.dealchaat.models.User;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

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
		setLocation(28.6315, 77.2167, 2f);
		UserPreferences.setSessionId(app, facade.startNewSession());
	}

	@After
	public void tearDown() {
		BackendServer.start();
	}

	private void setLocation(double lat, double lng, float radius) throws Exception {
		Location loc = new Location("test");
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		facade.setPrefrredLocation(app, loc);
		facade.setPrefrredRadius(app, radius);
	}

	private static Category category(int id) {
		Category category = new Category();
		category.setCategoryID(id);
		return category;
	}

	private static List<Integer> ids(List<Deal> deals) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Deal deal : deals) {
			ids.add(deal.getDealId());
		}
		return ids;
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
	public void dealCountsPerCategoryAndRecommendedRadius() throws Exception {
		ArrayList<Category> counts = facade.getDealsCountPerCategory();
		assertEquals(8, counts.size());
		assertEquals(1, counts.get(0).getCategoryId());
		assertEquals(13, counts.get(0).getTotalDeals());
		assertEquals(2f, counts.get(0).getRecommendedRadius(), 0);
		setLocation(28.4689, 77.0628, 2f);
		assertTrue(facade.getDealsCountPerCategory().get(0).getRecommendedRadius() > 2f);
		setLocation(27.0, 78.5, 2f);
		counts = facade.getDealsCountPerCategory();
		assertEquals(0, counts.get(0).getTotalDeals());
		assertEquals(0f, counts.get(0).getRecommendedRadius(), 0);
	}

	@Test
	public void dealsOfCategoryAndSubCategoryPaged() throws Exception {
		facade.setPrefrredCategory(app, category(1));
		ArrayList<Deal> first = facade.loadDeals(0, 0);
		assertEquals(10, first.size());
		double last = 0;
		for (Deal deal : first) {
			assertEquals(1, deal.getCategory().getCategoryId());
			assertTrue(deal.getDealLocation().getDistance() >= last);
			last = deal.getDealLocation().getDistance();
		}
		assertEquals(DealsLocatorSettings.SERVER_IP + "/images/food.png", first.get(0).getImageUrl());
		ArrayList<Deal> second = facade.loadDeals(0, first.size() + 1);
		assertEquals(3, second.size());
		HashSet<Integer> all = new HashSet<Integer>(ids(first));
		all.addAll(ids(second));
		assertEquals(13, all.size());
		for (Deal deal : facade.loadDeals(102, 0)) {
			assertEquals("Golden Crust Bakery", deal.getDealLocation().getLocationName());
		}
		facade.setPrefrredCategory(app, category(4));
		ArrayList<Deal> none = facade.loadDeals(402, 0);
		assertEquals(-1, none.get(0).getDealId());
		assertEquals("No deals found in this area.", none.get(0).getDealDescription());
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
	public void dealsOfOneAndSeveralStores() throws Exception {
		ArrayList<Deal> one = facade.loadDealsByLocation(1, 0, 0, 0);
		assertEquals(4, one.size());
		assertEquals(1, one.get(0).getDealLocation().getLocationId());
		ArrayList<DealLocation> stores = new ArrayList<DealLocation>();
		for (int id : new int[] { 1, 2 }) {
			DealLocation location = new DealLocation();
			location.setLocationId(id);
			stores.add(location);
		}
		assertEquals(7, facade.loadDealsByLocations(stores, 0).size());
		assertEquals(-1, facade.loadDealsByLocation(1, 0, 0, 11).get(0).getDealId());
	}

	@Test
	public void keywordSearchAndSuggestions() throws Exception {
		ArrayList<Deal> pizza = facade.loadDealsBySearch("pizza", 0);
		assertEquals(3, pizza.size());
		for (Deal deal : pizza) {
			assertTrue(deal.getDealDescription().toLowerCase().contains("pizza"));
		}
		ArrayList<Deal> none = facade.loadDealsBySearch("sushi", 0);
		assertEquals(-1, none.get(0).getDealId());
		assertEquals("No deals found for 'sushi'.", none.get(0).getDealDescription());
		List<String> titles = new ArrayList<String>();
		for (SearchSuggestion suggestion : facade.getSearchSuggestions("spi")) {
			titles.add(suggestion.getTitle());
		}
		assertEquals(List.of("Spice Route", "Spice Route Kitchen"), titles);
		assertTrue(facade.getSearchSuggestions("zzz").isEmpty());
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
	public void signUpLoginAndResetPassword() throws Exception {
		User user = new User();
		user.setFirstName("Meera");
		user.setEmail("meera@example.com");
		user.setPassword("pw1");
		User saved = facade.saveNewUsr(user, DealsLocatorConstants.REGISTRATION_MODE_THROUGH_SIGNUP);
		assertEquals("true", saved.getStatus());
		assertEquals(3, saved.getUserId());
		User again = facade.saveNewUsr(user, DealsLocatorConstants.REGISTRATION_MODE_THROUGH_SIGNUP);
		assertEquals("false", again.getStatus());
		assertEquals("Email already registered", again.getFirstName());
		assertEquals(3, facade.saveNewUsr(user, DealsLocatorConstants.REGISTRATION_MODE_THROUGH_FACEBOOK).getUserId());
		assertEquals("Meera", facade.loginUser("meera@example.com", "pw1").getFirstName());
		User wrong = facade.loginUser("meera@example.com", "nope");
		assertEquals("false", wrong.getStatus());
		assertEquals("Invalid e-mail or password", wrong.getFirstName());
		assertEquals(1, facade.loginUser("ravi@example.com", "merchant1").getIsSubscribed());
		assertEquals("true", new DealsManagerDaoImpl().resetPassword("meera@example.com", "pw2").getStatus());
		assertEquals("true", facade.loginUser("meera@example.com", "pw2").getStatus());
		User unknown = new DealsManagerDaoImpl().resetPassword("nobody@example.com", "x");
		assertEquals("false", unknown.getStatus());
		assertEquals("No account with this e-mail address", unknown.getFirstName());
	}

	@Test
	public void locationSearchGeocodingAndFix() throws Exception {
		PlacesAutocompleteList places = facade.getLocationSearchSuggestions("khan market");
		assertEquals(1, places.predictions.size());
		assertEquals("Middle Lane, Khan Market, New Delhi, India", places.predictions.get(0).description);
		GeoPoint point = facade.getGeolocationByReferenceKey(places.predictions.get(0).reference);
		assertEquals(28600300, point.getLatitudeE6());
		assertEquals(77227000, point.getLongitudeE6());
		assertTrue(facade.getLocationSearchSuggestions("atlantis").predictions.isEmpty());
		List<Address> addresses = new GeocoderDAO().getFromLocation(28.632, 77.217, 1);
		assertEquals("Connaught Place", addresses.get(0).getAddressLine(1));

		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.6519);
		fix.setLongitude(77.1909);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix);
		final Object[] got = new Object[2];
		new MyLocation(app).initialize(new MyLocation.LocationResult() {
			public void gotLocation(Location location) {
				got[0] = location;
			}

			public void gotLocationAddress(Location location, String address) {
				got[1] = address;
			}

			public void locationFailed(ConnectionResult connectionResult) {
			}

			public void locationSuspended(int cause) {
			}

			public void locationNotAvailable() {
			}
		});
		for (int i = 0; i < 1500 && got[1] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(28.6519, ((Location) got[0]).getLatitude(), 1e-6);
		assertEquals("Karol Bagh", got[1]);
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
