package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.MapViewActivityTest.text;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StoreLocationDealsActivityTest {

	Facade facade;
	ArrayList<DealLocation> stores = new ArrayList<DealLocation>();

	@Before
	public void setUp() {
		facade = MapViewActivityTest.prepare();
		// the stores of one balloon: Spice Route Kitchen (4 deals) and Page Turner Books (2)
		ArrayList<Deal> deals = facade.loadDeals(MapViewActivityTest.location(28.6315, 77.2167), 2, -1);
		for (int id : new int[] { 1, 12 }) {
			for (int i = 0; stores.size() < (id == 1 ? 1 : 2); i++) {
				if (deals.get(i).getDealLocation().getLocationId() == id) {
					stores.add(deals.get(i).getDealLocation());
				}
			}
		}
	}

	/** Opened as a balloon row opens it, the second store first. */
	StoreLocationDealsActivity open() {
		return open(1);
	}

	StoreLocationDealsActivity open(int selectedLocIndex) {
		Intent intent = new Intent("loadDeals").putParcelableArrayListExtra("DealLocationList", stores)
				.putExtra("selectedLocIndex", selectedLocIndex).putExtra("selectedCatId", 0);
		return Robolectric.buildActivity(StoreLocationDealsActivity.class, intent).setup().get();
	}

	static ListView list(StoreLocationDealsActivity activity) {
		return (ListView) activity.findViewById(R.id.ifbuttonlistView);
	}

	@Test
	public void theStoresDealsLedByTheChosenStoreOpenTheirDetail() throws Exception {
		StoreLocationDealsActivity activity = open();
		waitFor(() -> list(activity).getAdapter().getCount() == 6);
		Deal first = (Deal) list(activity).getAdapter().getItem(0);
		assertEquals(12, first.getDealLocation().getLocationId());
		assertEquals("2 Km around Connaught Place", text(activity.findViewById(R.id.store_id_location_info_text)));

		list(activity).performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getDealId(), ((Deal) detail.getParcelableExtra("Deal")).getDealId());
	}

	AlertDialog chooseFromLocationMenu(StoreLocationDealsActivity activity, int item) {
		activity.findViewById(R.id.store_id_location_info_strip).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theRadiusDialogIgnoresOkWithNoRowCheckedAndReloadsOnAChosenRadius() throws Exception {
		facade.setPrefrredRadius(RuntimeEnvironment.getApplication(), 3); // not in the list: no row is checked
		StoreLocationDealsActivity activity = open();
		AlertDialog radius = chooseFromLocationMenu(activity, 2);
		assertEquals(-1, radius.getListView().getCheckedItemPosition());
		radius.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(3f, facade.getPrefrredRadius(activity), 0);

		radius = chooseFromLocationMenu(activity, 2);
		radius.getListView().setItemChecked(3, true); // "<10 km"
		radius.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10f, facade.getPrefrredRadius(activity), 0);
		Intent reload = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListViewActivity.class.getName(), reload.getComponent().getClassName());
		assertEquals("loadDeals", reload.getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSearchedAddressBecomesThePreferredLocation() throws Exception {
		StoreLocationDealsActivity activity = open();
		chooseFromLocationMenu(activity, 1);
		ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LocationSearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(DealsLocatorConstants.LOCATION_SEARCH_CODE, search.requestCode);

		shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK,
				new Intent("searchAddress").putExtra("address", "Karol"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Did you mean:"
		waitFor(activity::isFinishing);
		assertEquals(ListViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(28.6519, facade.getPrefrredLocation(activity).getLatitude(), 1e-4);
		assertEquals("Ajmal Khan Road, Karol Bagh, New Delhi, India", facade.getPrefrredLocationAddress());
	}

	@Test
	public void aStoreWithNoDealsOrNoServerShowsTheMessage() throws Exception {
		stores.remove(1);
		stores.get(0).setLocationId(999);
		StoreLocationDealsActivity activity = open(0);
		waitFor(() -> activity.findViewById(R.id.ifbuttonmsgBox).getVisibility() == View.VISIBLE);
		assertEquals("No deals at this place right now.", text(activity.findViewById(R.id.ifbuttonmsgBox)));

		DealsLocatorSettings.SERVER_IP = "http://127.0.0.1:9";
		StoreLocationDealsActivity offline = open(0);
		waitFor(() -> offline.findViewById(R.id.ifbuttonmsgBox).getVisibility() == View.VISIBLE);
		assertEquals("Connection lost.", text(offline.findViewById(R.id.ifbuttonmsgBox)));
		assertFalse(offline.isFinishing());
	}
}
