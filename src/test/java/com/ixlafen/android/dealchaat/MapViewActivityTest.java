/*
 * Robolectric tests open MapViewActivity with the intents it handles, and check the deal markers,
 * their balloons and the intents their balloon rows start. Those intents are "loadDeals",
 * "locateDeal", "locateLocation", "loadDealsBySearch" and ACTION_SEARCH. prepare, which
 * ListViewActivityTest also uses, starts the BackendServer, resets it to its seed and stores
 * Connaught Place as the preferred location. Every test therefore begins from the same deals. Map
 * input is fed in as synthetic MotionEvents. Background loads are awaited with waitFor, or with a
 * marker task queued on AsyncTask.SERIAL_EXECUTOR when every queued load must have finished.
 */
package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.LAT;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.LNG;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.choose;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.location;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.setDeviceLocation;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.text;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.ixlafen.android.dealchaat.activities.support.DealItemizedOverlay;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

	/** Starts the server on its seed and stores Connaught Place (radius 2 km) as the preferred location. */
	static Facade prepare() {
		BackendServer.start();
		// reset returns the server to its seed, so data changed by an earlier test is not seen.
		// The stored address is what the labels read back, for example "2 Km around Connaught
		// Place".
		BackendServer.reset();
		Facade facade = new Facade(RuntimeEnvironment.getApplication());
		facade.setPrefrredLocation(null, location(LAT, LNG));
		facade.setPrefrredLocationAddress("Connaught Place");
		return facade;
	}

	Facade facade;

	@Before
	public void setUp() {
		facade = prepare();
	}

	MapViewActivity open(Intent intent) {
		return Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
	}

	static MapView map(MapViewActivity activity) {
		return (MapView) activity.findViewById(R.id.map_view);
	}

	/**
	 * Builds a fresh list of the deal marker overlays only, skipping any other overlay such as
	 * MyLocationOverlay. A list taken before a reload keeps the old overlay objects for
	 * comparison.
	 */
	static List<DealItemizedOverlay> markers(MapViewActivity activity) {
		List<DealItemizedOverlay> markers = new ArrayList<DealItemizedOverlay>();
		for (Overlay overlay : map(activity).getOverlays()) {
			if (overlay instanceof DealItemizedOverlay) {
				markers.add((DealItemizedOverlay) overlay);
			}
		}
		return markers;
	}

	/**
	 * Waits until the map has at least one deal marker, then returns them.
	 */
	static List<DealItemizedOverlay> awaitMarkers(final MapViewActivity activity) throws Exception {
		waitFor(() -> !markers(activity).isEmpty());
		return markers(activity);
	}

	/** The open balloon's body (the last callout added to it). */
	static ViewGroup balloon(MapViewActivity activity) {
		for (DealItemizedOverlay marker : markers(activity)) {
			// A balloon counts as open when it exists and is VISIBLE; when none is, null is
			// returned.
			if (marker.balloonView != null && marker.balloonView.getVisibility() == View.VISIBLE) {
				return (ViewGroup) marker.balloonView.getChildAt(marker.balloonView.getChildCount() - 1);
			}
		}
		return null;
	}

	/**
	 * Down time and event time are both now and the meta state is 0; the event goes straight to
	 * the view's dispatchTouchEvent.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The first deal within 2 km of Connaught Place at that store. */
	static Deal firstDealAt(int locationId) {
		// Deals come straight from a fresh Facade, with radius 2 around LAT, LNG and -1 as the
		// third argument, and the first match in that order wins.
		for (Deal deal : new Facade(RuntimeEnvironment.getApplication()).loadDeals(location(LAT, LNG), 2, -1)) {
			if (deal.getDealLocation().getLocationId() == locationId) {
				return deal;
			}
		}
		// A store with no deal in range fails the calling test here instead of returning null.
		throw new AssertionError("no deal at " + locationId);
	}

	@Test
	public void dealsAroundThePreferredLocationTapABalloonRowOpensTheStoreDeals() throws Exception {
		MapViewActivity activity = open(new Intent("loadDeals"));
		List<DealItemizedOverlay> markers = awaitMarkers(activity);
		assertTrue(markers.size() > 3);
		assertEquals("2 Km around Connaught Place", text(activity.findViewById(R.id.mapLocationText)));

		// a tap on a marker opens its balloon, whose row opens that store's deals
		MapView map = map(activity);
		// Microdegrees 28632800, 77219700 are 28.6328, 77.2197. Projected to screen pixels, they
		// give the point where a down and up tap open that store's balloon.
		Point p = map.getProjection().toPixels(new GeoPoint(28632800, 77219700), null); // store 1
		touch(map, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(map, MotionEvent.ACTION_UP, p.x, p.y);
		ViewGroup balloon = balloon(activity);
		// The balloon's first row starts StoreLocationDealsActivity with "loadDeals" and a
		// non-empty DealLocationList.
		balloon.getChildAt(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreLocationDealsActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("loadDeals", started.getAction());
		ArrayList<DealLocation> locations = started.getParcelableArrayListExtra("DealLocationList");
		assertFalse(locations.isEmpty());
	}

	/**
	 * A "locateDeal" intent opens its store's balloon without a tap. The first row ends with the
	 * deal's description, and clicking that row passes location index 0 and the deal's category
	 * id.
	 */
	@Test
	public void locateDealOpensTheBalloonOfItsStore() throws Exception {
		Deal deal = firstDealAt(1);
		MapViewActivity activity = open(new Intent("locateDeal").putExtra("Deal", deal));
		awaitMarkers(activity);
		ViewGroup balloon = balloon(activity);
		assertTrue(text(balloon.getChildAt(0).findViewById(R.id.textTitle)).endsWith(deal.getDealDescription()));
		balloon.getChildAt(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(0, started.getIntExtra("selectedLocIndex", -1));
		assertEquals(deal.getCategory().getCategoryId(), started.getIntExtra("selectedCatId", -1));
	}

	/**
	 * A "locateLocation" intent shows exactly one marker and centres on the store. The centre is
	 * the store's degrees times 1E6, truncated to int.
	 */
	@Test
	public void locateLocationShowsTheStoreAndDirectionsLeadThere() throws Exception {
		DealLocation store = firstDealAt(5).getDealLocation();
		MapViewActivity activity = open(new Intent("locateLocation").putExtra("DealLocation", store));
		assertEquals(1, awaitMarkers(activity).size());
		assertTrue(text(balloon(activity).getChildAt(0).findViewById(R.id.textTitle)).startsWith(store.getLocationName()));
		assertEquals(new GeoPoint((int) (store.getLatitude() * 1E6), (int) (store.getLongitude() * 1E6)), map(activity).getMapCenter());

		activity.findViewById(R.id.getDirectionLayout).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The directions intent starts at the preferred location, which the pattern checks only to
		// 28.63 and 77.21. It ends at the store's coordinates, written as string concatenation
		// prints them.
		assertTrue(started.getDataString().matches(".*saddr=28\\.63.*,77\\.21.*&daddr=" + store.getLatitude() + "," + store.getLongitude()));
	}

	@Test
	public void aStoreWithoutANameIsTitledByItsBrand() throws Exception {
		DealLocation store = firstDealAt(5).getDealLocation();
		// The name is cleared before the intent is built, so the parcelled store carries no name
		// and the title falls back to the brand and a colon.
		store.setLocationName(null);
		MapViewActivity activity = open(new Intent("locateLocation").putExtra("DealLocation", store));
		awaitMarkers(activity);
		assertTrue(text(balloon(activity).getChildAt(0).findViewById(R.id.textTitle)).startsWith(store.getBrandName() + ":"));
	}

	/**
	 * With "pizza" stored, "loadDealsBySearch" shows no more markers than the search returns, and
	 * fewer than all deals within 2 km.
	 */
	@Test
	public void searchResultsAreTheMarkers() throws Exception {
		facade.setSearchKeyword(RuntimeEnvironment.getApplication(), "pizza");
		MapViewActivity activity = open(new Intent("loadDealsBySearch"));
		int found = awaitMarkers(activity).size();
		assertTrue(found <= facade.loadDealsBySearch("pizza", 0).size());
		assertTrue(found < facade.loadDeals(location(LAT, LNG), 2, -1).size());
	}

	@Test
	public void searchingAPlaceMovesTheMapThereAndLoadsItsDeals() throws Exception {
		// A place query lists matches in an alert dialog. Choosing the first, in Karol Bagh,
		// centres the map on 28.6519, 77.1909 and loads deals there.
		MapViewActivity activity = open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Karol"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		assertEquals("Ajmal Khan Road, Karol Bagh, New Delhi, India", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
		choose(0);
		awaitMarkers(activity);
		assertEquals(new GeoPoint(28651900, 77190900), map(activity).getMapCenter());
	}

	@Test
	public void aPanFarEnoughReloadsTheDealsThere() throws Exception {
		MapViewActivity activity = open(new Intent("loadDeals"));
		List<DealItemizedOverlay> before = awaitMarkers(activity);
		pan(map(activity));
		// The reload replaces the overlay objects, so the first current marker is not among those
		// taken before the pan.
		waitFor(() -> !markers(activity).isEmpty() && !before.contains(markers(activity).get(0)));
	}

	static void pan(MapView map) {
		// The drag runs from (10, 10) in ten steps of 30 by 20 pixels to (310, 210): 300 pixels
		// right and 200 down.
		touch(map, MotionEvent.ACTION_DOWN, 10, 10);
		for (int step = 1; step <= 10; step++) {
			touch(map, MotionEvent.ACTION_MOVE, 10 + 30 * step, 10 + 20 * step);
		}
		touch(map, MotionEvent.ACTION_UP, 310, 210);
		Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
		map.draw(canvas); // the map has stopped when two draws see the same corner
		map.draw(canvas);
	}

	/**
	 * Closing the map after a pan must drop the reload the pan scheduled. After the delay, the
	 * looper idles and the serial executor drains, and the markers are still the same objects as
	 * before.
	 */
	@Test
	public void aReloadDueFromAPanIsDroppedWhenTheMapCloses() throws Exception {
		ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class, new Intent("loadDeals")).setup();
		List<DealItemizedOverlay> before = awaitMarkers(controller.get());
		pan(map(controller.get()));
		controller.pause().stop().destroy();
		Thread.sleep(1500); // past the reload's delay
		// The first idle runs posts due by now; the second, after the drain, delivers anything the
		// drained tasks posted back.
		shadowOf(Looper.getMainLooper()).idle();
		final AtomicBoolean drained = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
		waitFor(drained::get);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, markers(controller.get()));
	}

	@Test
	public void myLocationCentresTheMapOnTheDevice() throws Exception {
		// The device fix becomes the centre in microdegrees, 28600300 and 77227000.
		setDeviceLocation(28.6003, 77.227);
		MapViewActivity activity = open(new Intent("loadDeals"));
		awaitMarkers(activity);
		activity.findViewById(R.id.btnCurrentLocation).performClick();
		assertEquals(new GeoPoint(28600300, 77227000), map(activity).getMapCenter());
		activity.findViewById(R.id.btnCurrentLocation).performClick(); // the overlay is drawn once
		int mine = 0;
		for (Overlay overlay : map(activity).getOverlays())
			mine += overlay instanceof MyLocationOverlay ? 1 : 0;
		assertEquals(1, mine);
	}

	@Test
	public void anUnreachableServerLeavesTheMapEmpty() throws Exception {
		// With the server stopped, the test waits for the progress view to hide and the latest
		// dialog to close. The map then stays empty, and the screen stays open.
		BackendServer.stop();
		MapViewActivity activity = open(new Intent("loadDeals"));
		waitFor(() -> activity.findViewById(R.id.loadingDealsProgress).getVisibility() != View.VISIBLE
				&& !ShadowAlertDialog.getLatestDialog().isShowing());
		assertTrue(markers(activity).isEmpty());
		assertFalse(activity.isFinishing());
	}
}
