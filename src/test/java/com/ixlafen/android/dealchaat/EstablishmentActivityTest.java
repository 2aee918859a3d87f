/*
 * Drives the establishment screen under Robolectric against an in-process backend. The tests check
 * its header, static map, paged deals and reviews lists, review posting, action bar, side panel
 * and options menu. They also cover an empty store, a stopped server and a screen closed while a
 * load is still running. Each test opens the screen for the location in store with an action
 * string, then relies on waitFor to let background loads finish while the main looper runs.
 * scrollToEnd imitates reaching a list's end, which is how a test asks for the next page.
 */
package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.text;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.widgets.IFListView;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EstablishmentActivityTest {

	DealLocation store; // Spice Route Kitchen: 4 deals and 12 reviews in the seed

	@Before
	public void setUp() throws Exception {
		// The map test's helper prepares the backend. store is rebuilt here for every test, so the
		// location id changed in the empty-shop test does not carry over.
		MapViewActivityTest.prepare();
		store = MapViewActivityTest.firstDealAt(1).getDealLocation();
	}

	EstablishmentActivity open(String action) {
		// The action picks the starting tab: tests pass "deal" for the deals list and "location"
		// for the reviews list.
		Intent intent = new Intent(action).putExtra("DealLocation", store);
		return Robolectric.buildActivity(EstablishmentActivity.class, intent).setup().get();
	}

	static IFListView list(Activity activity, int id) {
		return (IFListView) activity.findViewById(id);
	}

	/** Waits for the list of the shown tab to hold that many rows. */
	static IFListView awaitRows(Activity activity, int id, int rows) throws Exception {
		// The null check comes first because the tab's list may not be inflated yet; waitFor fails
		// the test if the count never matches.
		waitFor(() -> list(activity, id) != null && list(activity, id).getAdapter().getCount() == rows);
		return list(activity, id);
	}

	static Bitmap mapBitmap(Activity activity) {
		Drawable image = ((ImageView) activity.findViewById(R.id.mapImage)).getDrawable();
		// Null until the static map image has arrived, which lets callers poll for it.
		return image == null ? null : ((BitmapDrawable) image).getBitmap();
	}

	static void scrollToEnd(IFListView list) {
		int rows = list.getAdapter().getCount();
		// Passes a first visible row of 1 and a visible count of rows - 1, so first + visible
		// equals the total: with 10 rows, 1 + 9 = 10.
		list.onScroll(list, 1, rows - 1, rows); // the last row shows, the first has scrolled away
	}

	@Test
	public void headerStaticMapAndDealsPageByPage() throws Exception {
		// Eight extra deals plus the seed's four make 12, more than one page of 10.
		for (int i = 0; i < 8; i++) {
			BackendServer.store().insert("deals", new JSONObject().put("locationId", 1).put("categoryId", 1)
					.put("subCategoryId", 101).put("description", "Extra deal " + i));
		}
		EstablishmentActivity activity = open("deal");
		assertEquals("Spice Route Kitchen", text(activity.findViewById(R.id.dealname)));
		assertEquals("12 Inner Circle, Connaught Place, New Delhi", text(activity.findViewById(R.id.dealaddress)));
		waitFor(() -> mapBitmap(activity) != null);
		assertEquals(80, mapBitmap(activity).getHeight());

		IFListView deals = awaitRows(activity, R.id.dealslist, 10);
		ViewGroup row = (ViewGroup) deals.getAdapter().getView(0, null, deals);
		assertEquals("0", text(row.findViewById(R.id.estdeal_like_count)));
		scrollToEnd(deals);
		// The second page adds the remaining two rows, 10 + 2 = 12; the count label shows the
		// store's total.
		awaitRows(activity, R.id.dealslist, 12);
		assertEquals("(12)", text(activity.findViewById(R.id.dealcount_txt)));

		deals.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The map tap passes the same DealLocation on, with the locateLocation action.
		activity.findViewById(R.id.mapImage).performClick();
		Intent map = shadowOf(activity).getNextStartedActivity();
		assertEquals("locateLocation", map.getAction());
		assertEquals(1, ((DealLocation) map.getParcelableExtra("DealLocation")).getLocationId());
	}

	@Test
	public void reviewsPageByPageAndANewReviewShowsFirst() throws Exception {
		EstablishmentActivity activity = open("location");
		IFListView reviews = awaitRows(activity, R.id.lstReviews, 10);
		assertEquals("(12)", text(activity.findViewById(R.id.reviewcount_txt)));
		scrollToEnd(reviews);
		awaitRows(activity, R.id.lstReviews, 12);

		activity.findViewById(R.id.rlyAddReviewWrapper).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, request.intent.getIntExtra(AddReview.ENTITY_TYPE, 0));
		AddReview form = Robolectric.buildActivity(AddReview.class, request.intent).setup().get();
		// An empty review is refused with a toast, and the form stays open.
		form.findViewById(R.id.btnPostReview).performClick();
		assertEquals("Please write a review.", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edtReview)).setText("Great biryani");
		form.findViewById(R.id.rbReviewLike).performClick();
		// With text and the like button set, posting finishes the form with RESULT_OK and stores
		// one row in the likes table.
		form.findViewById(R.id.btnPostReview).performClick();
		waitFor(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(1, BackendServer.store().table("likes").size());

		// Delivering the result makes the screen reload: the count becomes 13, and the list starts
		// again from a first page of 10 with the new review on top.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		waitFor(() -> text(activity.findViewById(R.id.reviewcount_txt)).equals("(13)"));
		reviews = awaitRows(activity, R.id.lstReviews, 10);
		assertEquals("Great biryani", text(reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.txtReviewDescription)));
	}

	@Test
	public void aReviewAddedFromTheActionBarUpdatesTheCount() throws Exception {
		ActivityController<EstablishmentActivity> controller = Robolectric.buildActivity(EstablishmentActivity.class,
				new Intent("location").putExtra("DealLocation", store)).setup();
		EstablishmentActivity activity = controller.get();
		awaitRows(activity, R.id.lstReviews, 10);
		((ViewGroup) activity.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The review is written straight into the store, so the test checks only that an OK result
		// followed by a pause and resume refreshes the count from 12 to 13.
		BackendServer.store().insert("reviews", new JSONObject().put("entityId", 1).put("entityType", 1)
				.put("userName", "Nina").put("description", "Good coffee").put("date", "2026-01-01 12:00:00"));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		controller.pause().resume();
		waitFor(() -> text(activity.findViewById(R.id.reviewcount_txt)).equals("(13)"));
	}

	@Test
	public void aListOfTenKeepsItsCountAtTheEnd() throws Exception {
		for (int i = 0; i < 6; i++) { // 10 deals in all
			BackendServer.store().insert("deals", new JSONObject().put("locationId", 1).put("categoryId", 1)
					.put("subCategoryId", 101).put("description", "Extra deal " + i));
		}
		EstablishmentActivity activity = open("deal");
		// Scrolling to the end of exactly one full page asks for a page with nothing in it. The
		// extra row appears, while the count label stays at the store's total of 10.
		scrollToEnd(awaitRows(activity, R.id.dealslist, 10));
		awaitRows(activity, R.id.dealslist, 11); // the "no more deals" row
		assertEquals("(10)", text(activity.findViewById(R.id.dealcount_txt)));
	}

	@Test
	public void bothTabsComeBackWhenTheScreenIsRecreated() throws Exception {
		ActivityController<EstablishmentActivity> controller = Robolectric.buildActivity(EstablishmentActivity.class,
				new Intent("location").putExtra("DealLocation", store)).setup();
		controller.recreate(); // with the reviews tab
		// Clicking l1 switches tabs, and the idle runs the switch before the second recreate.
		controller.get().findViewById(R.id.l1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate(); // with the deals tab
		// After both recreations, the reviews list still fills its first page.
		awaitRows(controller.get(), R.id.lstReviews, 10);
	}

	@Test
	public void leavingWhileTheReviewsLoadLeavesTheClosedScreenAlone() throws Exception {
		// Holds the reviews request on its background thread until the screen has been destroyed.
		final CountDownLatch left = new CountDownLatch(1);
		final BackendServer.Handler[] given = new BackendServer.Handler[1];
		// register returns the handler it replaces, and that handler is kept in given[0]. The
		// blocking lambda delegates to it once the latch opens, and the finally block puts it
		// back.
		given[0] = BackendServer.register("getAllReviewsByLocId", request -> {
			left.await();
			return given[0].handle(request);
		});
		try {
			ActivityController<EstablishmentActivity> controller = Robolectric.buildActivity(EstablishmentActivity.class,
					new Intent("location").putExtra("DealLocation", store)).setup();
			String count = text(controller.get().findViewById(R.id.reviewcount_txt));
			// A review added now would change the count if the late response were still applied to
			// the destroyed screen.
			BackendServer.store().insert("reviews", new JSONObject().put("entityId", 1).put("entityType", 1)
					.put("userName", "Nina").put("description", "Good coffee").put("date", "2026-01-01 12:00:00"));
			controller.pause().stop().destroy();
			left.countDown();
			AtomicBoolean drained = new AtomicBoolean(); // every task queued so far has run
			// SERIAL_EXECUTOR runs tasks one at a time in order, so the marker runs only after the
			// held reviews task. The looper idle that follows delivers anything that task posted.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
			waitFor(drained::get);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(count, text(controller.get().findViewById(R.id.reviewcount_txt)));
		} finally {
			// Opening the latch again here frees the held request if the test failed before it was
			// opened.
			left.countDown();
			BackendServer.register("getAllReviewsByLocId", given[0]);
		}
	}

	RoboMenuItem menuItem(EstablishmentActivity activity, String title) {
		// Gives an item carrying only a title, for selecting an option that the test does not look
		// up in the menu by id.
		RoboMenuItem item = new RoboMenuItem(activity);
		item.setTitle(title);
		return item;
	}

	@Test
	public void callSidePanelAndMenu() throws Exception {
		EstablishmentActivity activity = open("deal");
		ViewGroup actions = (ViewGroup) activity.findViewById(R.id.actionbar_actions);
		actions.getChildAt(2).performClick(); // call
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:011-40000001", call.getDataString());

		SlideHolder panel = (SlideHolder) activity.findViewById(R.id.slideHolder);
		actions.getChildAt(3).performClick(); // side panel
		assertTrue(panel.isOpened());
		// Back closes an open panel instead of leaving the screen; the menuHome row opens it
		// again.
		activity.onBackPressed();
		assertFalse(panel.isOpened());
		activity.findViewById(R.id.menuHome).performClick();
		assertTrue(panel.isOpened());

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Login", menu.getItem(0).getTitle().toString());
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_dirction));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		activity.onOptionsItemSelected(menu.findItem(R.id.estab_share));
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());

		// a cancelled sign-in closes the panel
		activity.onOptionsItemSelected(menuItem(activity, "Login"));
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		// The idle lets the result handling run before the panel is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(panel.isOpened());
	}

	@Test
	public void aStoreWithNoDealsOrReviewsAndAnUnreachableServer() throws Exception {
		JSONObject empty = BackendServer.store().insert("locations", new JSONObject().put("merchantId", 1)
				.put("name", "Empty Shop").put("lat", 28.63).put("lng", 77.21).put("categoryId", 1));
		// insert returns the stored row with its generated id; pointing store at it gives a
		// location with no deals or reviews.
		store.setLocationId(empty.getInt("id"));
		EstablishmentActivity activity = open("deal");
		// An empty result still yields one row, the notice.
		ListView deals = awaitRows(activity, R.id.dealslist, 1);
		assertEquals("No deals at this place right now.", text(deals.getAdapter().getView(0, null, deals).findViewById(R.id.txtNoDeal)));
		assertEquals("(0)", text(activity.findViewById(R.id.dealcount_txt)));
		activity.findViewById(R.id.r1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The reviews tab has no row for an empty result, so the test waits for the progress bar
		// to go away instead of for a row count.
		waitFor(() -> activity.findViewById(R.id.reviewPrograssBar).getVisibility() != android.view.View.VISIBLE);
		assertEquals(0, list(activity, R.id.lstReviews).getAdapter().getCount());

		// With the server stopped, the deals list shows a single connection-lost row and the map
		// gives up with no image. Opening the reviews tab then only shows a toast.
		BackendServer.stop();
		EstablishmentActivity offline = open("deal");
		deals = awaitRows(offline, R.id.dealslist, 1);
		assertEquals("Connection lost.", text(deals.getAdapter().getView(0, null, deals).findViewById(R.id.txtDescription1)));
		waitFor(() -> offline.findViewById(R.id.progressmap).getVisibility() == android.view.View.GONE);
		assertNull(mapBitmap(offline));
		offline.findViewById(R.id.r1).performClick();
		waitFor(() -> "Connection lost.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
