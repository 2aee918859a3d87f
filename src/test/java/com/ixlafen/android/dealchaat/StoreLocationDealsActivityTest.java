/*
 * Tests the screen that lists the deals of the stores in one map balloon. setUp gets a Facade from
 * MapViewActivityTest.prepare and copies two store locations into stores, and open builds the
 * activity from an intent shaped as a balloon row sends it. Each test then drives the list, the
 * location strip menu or the message box, using the shared helpers from HomeViewActivityTest, and
 * polls with waitFor because results arrive after setup returns. Radius and preferred location are
 * read back through the same Facade. The last test stops BackendServer partway, to check the
 * offline message.
 */
package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.choose;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.click;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.locationMenu;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.pickRadius;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.text;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StoreLocationDealsActivityTest {

	/**
	 * Facade from prepare, used to set the preferred radius and to read back the radius, location
	 * and address that the screen stores.
	 */
	Facade facade;
	/**
	 * Sent as the "DealLocationList" extra. JUnit makes a new instance for each test, so the list
	 * starts empty every time, and a test may edit it before calling open.
	 */
	ArrayList<DealLocation> stores = new ArrayList<DealLocation>();

	@Before
	public void setUp() {
		// Runs before any store is read, because prepare's result is the Facade that the
		// assertions use later.
		facade = MapViewActivityTest.prepare();
		// the stores of one balloon: Spice Route Kitchen (4 deals) and Page Turner Books (2)
		stores.add(MapViewActivityTest.firstDealAt(1).getDealLocation());
		// Position 1 in stores. The first test expects the deals of this store to lead, with
		// location id 12.
		stores.add(MapViewActivityTest.firstDealAt(12).getDealLocation());
	}

	/** Opened as a balloon row opens it, the second store first. */
	StoreLocationDealsActivity open() {
		// Index 1 selects the second entry of stores, the store taken from firstDealAt(12).
		return open(1);
	}

	/**
	 * selectedLocIndex is a position in stores, and selectedCatId is always 0 here. setup() takes
	 * the activity through create, start and resume before it is returned.
	 */
	StoreLocationDealsActivity open(int selectedLocIndex) {
		Intent intent = new Intent("loadDeals").putParcelableArrayListExtra("DealLocationList", stores)
				.putExtra("selectedLocIndex", selectedLocIndex).putExtra("selectedCatId", 0);
		return Robolectric.buildActivity(StoreLocationDealsActivity.class, intent).setup().get();
	}

	/**
	 * Looked up again on each call, so lambdas given to waitFor see the current adapter.
	 */
	static ListView list(StoreLocationDealsActivity activity) {
		return (ListView) activity.findViewById(R.id.ifbuttonlistView);
	}

	@Test
	public void theStoresDealsLedByTheChosenStoreOpenTheirDetail() throws Exception {
		StoreLocationDealsActivity activity = open();
		// Six rows are the 4 + 2 deals of both stores. The test waits because the deals load after
		// the activity is set up.
		waitFor(() -> list(activity).getAdapter().getCount() == 6);
		Deal first = (Deal) list(activity).getAdapter().getItem(0);
		assertEquals(12, first.getDealLocation().getLocationId());
		// The strip text combines the preferred radius with the place name that prepare leaves in
		// place.
		assertEquals("2 Km around Connaught Place", text(activity.findViewById(R.id.store_id_location_info_text)));

		// A click on position 0 must start DealDetailActivity with that row's Deal in the "Deal"
		// extra. It is matched by deal id.
		list(activity).performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getDealId(), ((Deal) detail.getParcelableExtra("Deal")).getDealId());
	}

	@Test
	public void sortingKeepsDealsWithoutAStoreOrCategory() {
		// A new Deal has a DealLocation whose id can be set, as atStore shows. bare has both its
		// location and its category nulled.
		Deal bare = new Deal(), atStore = new Deal();
		bare.setDealLocation(null);
		bare.setCategory(null);
		atStore.getDealLocation().setLocationId(12);
		ArrayList<Deal> deals = new ArrayList<Deal>(Arrays.asList(bare, atStore));
		// Both sorts keep both deals and put atStore first. So a deal with no location or no
		// category is moved, not dropped, and causes no null failure.
		assertEquals(Arrays.asList(atStore, bare), facade.sortByLocId(deals, 12));
		assertEquals(Arrays.asList(atStore, bare), facade.sortCategories(deals, 1));
	}

	@Test
	public void theRadiusDialogIgnoresOkWithNoRowCheckedAndReloadsOnAChosenRadius() throws Exception {
		facade.setPrefrredRadius(RuntimeEnvironment.getApplication(), 3); // not in the list: no row is checked
		StoreLocationDealsActivity activity = open();
		// Menu item 2 of the strip opens the radius chooser, which is returned as an AlertDialog.
		AlertDialog radius = locationMenu(activity.findViewById(R.id.store_id_location_info_strip), 2);
		// -1 is ListView's INVALID_POSITION. Because no row is checked, OK must start nothing and
		// must leave the stored 3 in place.
		assertEquals(-1, radius.getListView().getCheckedItemPosition());
		click(radius, AlertDialog.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(3f, facade.getPrefrredRadius(activity), 0);

		locationMenu(activity.findViewById(R.id.store_id_location_info_strip), 2);
		pickRadius(3); // "<10 km"
		// The fourth row stores 10.
		assertEquals(10f, facade.getPrefrredRadius(activity), 0);
		// A chosen radius reloads the results: ListViewActivity is started with the loadDeals
		// action and this screen finishes.
		Intent reload = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListViewActivity.class.getName(), reload.getComponent().getClassName());
		assertEquals("loadDeals", reload.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSearchedAddressBecomesThePreferredLocation() throws Exception {
		StoreLocationDealsActivity activity = open();
		String before = facade.getPrefrredLocationAddress();
		// Menu item 1 starts the location search for a result. The first reply is faked from that
		// started intent.
		locationMenu(activity.findViewById(R.id.store_id_location_info_strip), 1);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent("findGeoLocation").putExtra("address", "no-such-place:Nowhere Lane"));
		// Waits for the latest dialog to close so that the failed lookup has finished before the
		// address is compared.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before, facade.getPrefrredLocationAddress()); // a place the geocoder can't find changes nothing
		locationMenu(activity.findViewById(R.id.store_id_location_info_strip), 1);
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LocationSearchActivity.class.getName(), search.intent.getComponent().getClassName());
		// The request code must match, or onActivityResult would not treat the reply as a location
		// search.
		assertEquals(DealsLocatorConstants.LOCATION_SEARCH_CODE, search.requestCode);

		// "Karol" matches one place, so a one-row suggestion list appears. The test waits for that
		// row before choosing it.
		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent("searchAddress").putExtra("address", "Karol"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 1);
		choose(0); // "Did you mean:"
		waitFor(activity::isFinishing);
		assertEquals(ListViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The coordinates and the address of the chosen suggestion become the preferred location,
		// checked to within 1e-4 degrees.
		assertEquals(28.6519, facade.getPrefrredLocation(activity).getLatitude(), 1e-4);
		assertEquals("Ajmal Khan Road, Karol Bagh, New Delhi, India", facade.getPrefrredLocationAddress());
	}

	@Test
	public void aStoreWithNoDealsOrNoServerShowsTheMessage() throws Exception {
		// Only one store is left, with id 999, and the screen must show the empty message instead
		// of rows.
		stores.remove(1);
		stores.get(0).setLocationId(999);
		StoreLocationDealsActivity activity = open(0);
		waitFor(() -> activity.findViewById(R.id.ifbuttonmsgBox).getVisibility() == View.VISIBLE);
		assertEquals("No deals at this place right now.", text(activity.findViewById(R.id.ifbuttonmsgBox)));

		// With the server stopped, the same load fails. The screen shows the connection message
		// and stays open rather than finishing.
		BackendServer.stop();
		StoreLocationDealsActivity offline = open(0);
		waitFor(() -> offline.findViewById(R.id.ifbuttonmsgBox).getVisibility() == View.VISIBLE);
		assertEquals("Connection lost.", text(offline.findViewById(R.id.ifbuttonmsgBox)));
		assertFalse(offline.isFinishing());
	}
}
