/*
 * Robolectric tests drive ListViewActivity against the local BackendServer. Before each test,
 * MapViewActivityTest.prepare starts that server, resets it to its seed data and stores a
 * preferred location. Each test launches the activity with the "loadDeals" action or with a search
 * intent. It waits with waitFor for the pager's tab fragments and their loads, then reads views,
 * adapters and the preferences stored by the Facade. Changes made from the screen are checked
 * through assertRestarted: the screen finishes and starts a fresh ListViewActivity. Tests that
 * replace a server handler or stop the server put it back before they end.
 */
package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.click;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.locationMenu;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.pickRadius;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.setDeviceLocation;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.started;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.text;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.activities.support.DealsSearchSuggestionProvider;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.widgets.IFListView;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ListViewActivityTest {

	/**
	 * Authority under which the suggestion provider is set up, and which the suggestion query Uri
	 * names.
	 */
	static final String PROVIDER = "com.idefarms.android.dealslocator.searchProvider";
	Application app;
	Facade facade;

	/**
	 * Runs before each test: a fresh server session id is stored, and the preferred category is
	 * set to Food (id 1) with sub-category 0, "All Deals". A launch therefore opens on the Food
	 * tabs with All Deals first, unless a test overrides these.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		facade = MapViewActivityTest.prepare();
		UserPreferences.setSessionId(app, facade.startNewSession());
		facade.setPrefrredCategory(app, category(1, "Food"));
		facade.setPrefrredSubCategory(app, category(0, "All Deals"));
	}

	/**
	 * Only the id and the name are filled in, which is all the preference setters here are given.
	 */
	static Category category(int id, String name) {
		Category c = new Category();
		c.setCategoryID(id);
		c.setCategoryName(name);
		return c;
	}


	/**
	 * setup() takes the activity through create, start and resume and makes it visible before it
	 * is returned.
	 */
	ListViewActivity launch(Intent intent) {
		return Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
	}

	ListViewActivity launchDeals() {
		return launch(new Intent(app, ListViewActivity.class).setAction("loadDeals"));
	}

	/** The deal list of the tab at the given position, once the pager has built it. */
	static ListView tab(final ListViewActivity activity, final int position) throws Exception {
		// Each pager page is found by the tag "android:switcher:" plus the pager id and the
		// position. waitFor polls because the fragment or its view may not exist yet right after
		// launch.
		final String tag = "android:switcher:" + R.id.pager + ":" + position;
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		// The page's root view holds this package's own ListView as its first child; the tests
		// read its deals field.
		return (ListView) ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(tag).getView()).getChildAt(0);
	}

	/**
	 * The scrolling list inside a tab, whose adapter holds the rows that tests count and click.
	 */
	static IFListView list(ListView tab) {
		return (IFListView) tab.findViewById(R.id.gvDealList);
	}

	/**
	 * The tab strip's first child holds one view per tab, in tab order; under Food, position 1 is
	 * Bakeries.
	 */
	static View tabStrip(ListViewActivity activity, int position) {
		return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.swipey_tabs_categories)).getChildAt(0)).getChildAt(position);
	}

	/**
	 * Children of the action bar's action area by index: the tests use 0 for the search icon and 1
	 * for the side panel toggle.
	 */
	static View action(ListViewActivity activity, int index) {
		return ((ViewGroup) activity.findViewById(R.id.actionbar_actions)).getChildAt(index);
	}

	/**
	 * getNextStartedActivity also takes the intent off the shadow's queue, so a later call sees
	 * only newer starts.
	 */
	static void assertRestarted(ListViewActivity activity) {
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ListViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("loadDeals", next.getAction());
	}

	/**
	 * Reads the first child of a header row, such as "All places around me", which sits between
	 * the deals and the places.
	 */
	static String title(View titleRow) {
		return ((TextView) ((ViewGroup) titleRow).getChildAt(0)).getText().toString();
	}

	/**
	 * With Food chosen, the strip shows four sub-category tabs. Each deal on the first page of All
	 * Deals carries its category's image under SERVER_IP and a distance in metres.
	 */
	@Test
	public void categoryListShowsSubCategoryTabsAndPagesDealsThenPlaces() throws Exception {
		ListViewActivity activity = launchDeals();
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.swipey_tabs_categories)).getChildAt(0);
		assertEquals(4, strip.getChildCount());
		assertEquals("All Deals", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("Bakeries", ((TextView) strip.getChildAt(1)).getText().toString());
		assertEquals("Food", text(activity.findViewById(R.id.act_bar).findViewById(R.id.actionbar_title)));
		assertEquals("2 Km around Connaught Place", text(activity.findViewById(R.id.location_info)));

		final ListView all = tab(activity, 0);
		final IFListView list = list(all);
		// The deals field fills in only after the tab's load finishes, hence the wait for the
		// first 10.
		waitFor(() -> all.deals.size() == 10);
		Deal first = all.deals.get(0);
		assertEquals(1, first.getCategory().getCategoryId());
		assertEquals(DealsLocatorSettings.SERVER_IP + "/images/food.png", first.getImageUrl());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(first.getDealLocation().getLocationName(), text(row.findViewById(R.id.txtName)));
		assertTrue(text(row.findViewById(R.id.txtDistance)).endsWith("mtr"));

		// scrolling to the end asks for the next page: the last 3 deals, then the places nearby
		list.setSelection(list.getCount() - 1);
		// Waits only for the adapter to grow past its first rows; the exact counts are checked
		// once it has.
		waitFor(() -> list.getAdapter().getCount() > 14);
		Adapter merged = list.getAdapter();
		assertEquals(13, all.deals.size());
		// 13 deals, one title row, then 4 places near the location: 18 rows in all. The last deal
		// sits at 12, the title at 13 and the first place at 14.
		assertEquals(13 + 1 + 4, merged.getCount());
		assertTrue(merged.getItem(12) instanceof Deal);
		assertEquals("All places around me", title(merged.getView(13, null, list)));
		assertTrue(merged.getItem(14) instanceof DealLocation);
		assertEquals(1, ((DealLocation) merged.getItem(14)).getCategory().getCategoryId());
	}

	/**
	 * The "de" qualifier runs the test in German, where decimals are written with a comma. The
	 * distance must still end in "mtr", both in the row and on the detail screen opened from it.
	 */
	@Test
	@Config(qualifiers = "de")
	public void aCommaDecimalLocaleShowsTheDistance() throws Exception {
		ListViewActivity activity = launchDeals();
		final ListView all = tab(activity, 0);
		waitFor(() -> all.deals.size() == 10);
		View row = list(all).getAdapter().getView(0, null, list(all));
		assertTrue(text(row.findViewById(R.id.txtDistance)).endsWith("mtr"));
		list(all).performItemClick(null, 0, 0);
		// The clicked row's intent is taken from the shadow and used to build the detail screen
		// directly.
		DealDetailActivity detail = Robolectric.buildActivity(DealDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(text(detail.findViewById(R.id.txtDealDistance)).endsWith("mtr"));
	}

	@Test
	public void aRecreatedListBuildsItsTabsOnTheNewScreen() throws Exception {
		ActivityController<ListViewActivity> controller = Robolectric.buildActivity(ListViewActivity.class,
				new Intent(app, ListViewActivity.class).setAction("loadDeals")).setup();
		controller.recreate();
		assertSame(controller.get(), tab(controller.get(), 0).getContext());
	}

	/**
	 * With Bars (category 7), the All Deals tab holds 2 deals, one title row and one place. That
	 * is 4 rows, and the server must be asked for them exactly once.
	 */
	@Test
	public void aTabThatFitsOnTheScreenAsksForItsDealsOnce() throws Exception {
		facade.setPrefrredCategory(app, category(7, "Bars"));
		final AtomicInteger asked = new AtomicInteger();
		final BackendServer.Handler[] deals = new BackendServer.Handler[1];
		// deals[0] first holds the handler that register returns; the wrapper delegates to it, and
		// the finally block registers it again. The one-element array lets the lambda read a value
		// assigned after the lambda is created. Only requests for sub-category 0, the All Deals
		// tab, are counted.
		deals[0] = BackendServer.register("getAllDeals", request -> {
			if (request.getInt("subCategoryId", 0) == 0)
				asked.incrementAndGet();
			return deals[0].handle(request);
		});
		try {
			final ListView all = tab(launchDeals(), 0);
			final IFListView list = list(all);
			waitFor(() -> list.getAdapter().getCount() == 2 + 1 + 1);
			// every task queued so far has run once a marker queued behind them has
			final AtomicBoolean drained = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
			waitFor(drained::get);
			// Once the queue has drained, a repeated load would already have been counted, so 1
			// here means no second request. The rows are still deals 26 and 27 plus the title and
			// the place.
			assertEquals(1, asked.get());
			assertEquals(2, all.deals.size());
			assertEquals(26, all.deals.get(0).getDealId());
			assertEquals(27, all.deals.get(1).getDealId());
			assertEquals(4, list.getAdapter().getCount());
		} finally {
			BackendServer.register("getAllDeals", deals[0]);
		}
	}

	/**
	 * Tapping the second tab moves the pager to it and stores Bakeries, id 102, as the preferred
	 * sub-category.
	 */
	@Test
	public void switchingTabsListsTheSubCategoryAndIsRemembered() throws Exception {
		ListViewActivity activity = launchDeals();
		tabStrip(activity, 1).performClick();
		// Idling the main looper runs the work the tab click posted, before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(102, facade.getPrefrredSubCategory(app).getCategoryId());

		final ListView bakeries = tab(activity, 1);
		final IFListView list = list(bakeries);
		// 3 Bakeries deals, a title row and one place make 5 rows, so the title sits at index 3.
		waitFor(() -> list.getAdapter().getCount() == 3 + 1 + 1);
		for (Deal deal : bakeries.deals)
			assertEquals(102, deal.getSubCategory().getCategoryId());
		assertEquals("Bakeries around me", title(list.getAdapter().getView(3, null, list)));

		// the list opens again on the remembered tab
		assertEquals(1, ((ViewPager) launchDeals().findViewById(R.id.pager)).getCurrentItem());
	}

	/**
	 * The title area shows the category panel.
	 */
	@Test
	public void titleDropDownChangesTheCategory() throws Exception {
		ListViewActivity activity = launchDeals();
		View panel = activity.findViewById(R.id.cat_container);
		activity.findViewById(R.id.actionbar_title_area).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// back closes the panel before the screen
		activity.onBackPressed();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.actionbar_title_area).performClick();
		android.widget.ListView categories = (android.widget.ListView) activity.findViewById(R.id.list_category);
		// Starts at -1 and is set to the row whose category is named Beverages.
		int beverages = -1;
		for (int i = 0; i < categories.getCount(); i++)
			if ("Beverages".equals(((Category) categories.getItemAtPosition(i)).getCategoryName()))
				beverages = i;
		categories.performItemClick(null, beverages, 0);
		// Picking Beverages stores category 2, sets the sub-category back to 0 and restarts the
		// screen.
		assertEquals(2, facade.getPrefrredCategory().getCategoryId());
		assertEquals(0, facade.getPrefrredSubCategory(app).getCategoryId());
		assertRestarted(activity);
	}

	/**
	 * After paging to all 18 rows, a deal row opens DealDetailActivity with action "deal", and a
	 * place row opens EstablishmentActivity with action "location". Each intent carries the tapped
	 * item as a Parcelable extra.
	 */
	@Test
	public void tappingADealOrAPlaceOpensIt() throws Exception {
		ListViewActivity activity = launchDeals();
		final ListView all = tab(activity, 0);
		final IFListView list = list(all);
		waitFor(() -> all.deals.size() == 10);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() == 18);

		Deal deal = (Deal) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(DealDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("deal", open.getAction());
		assertEquals(deal.getDealId(), ((Deal) open.getParcelableExtra("Deal")).getDealId());

		list.performItemClick(null, 13, 0); // the title row opens nothing
		// The deal's intent was already taken off the queue, so null here means the title tap
		// started nothing new.
		assertNull(shadowOf(activity).getNextStartedActivity());

		DealLocation place = (DealLocation) list.getAdapter().getItem(14);
		list.performItemClick(null, 14, 0);
		open = shadowOf(activity).getNextStartedActivity();
		assertEquals(EstablishmentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("location", open.getAction());
		assertEquals(place.getLocationId(), ((DealLocation) open.getParcelableExtra("DealLocation")).getLocationId());
	}

	@Test
	public void keywordSearchFromTheActionBarWithSuggestions() throws Exception {
		// live suggestions, as the search dialog asks for them
		DealsSearchSuggestionProvider provider = Robolectric.setupContentProvider(DealsSearchSuggestionProvider.class, PROVIDER);
		// The provider is queried directly, with the selection " ?" and the typed text as its only
		// argument. "spice" gives two suggestions: the first is titled Spice Route, and each fires
		// ACTION_SEARCH.
		Cursor cursor = provider.query(Uri.parse("content://" + PROVIDER + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, " ?", new String[] { "spice" }, null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Spice Route", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals(Intent.ACTION_SEARCH, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)));
		cursor.close();

		ActivityController<ListViewActivity> controller = Robolectric.buildActivity(ListViewActivity.class,
				new Intent(app, ListViewActivity.class).setAction("loadDeals")).setup();
		ListViewActivity activity = controller.get();
		action(activity, 0).performClick(); // the search icon opens the search dialog
		// the dialog sends the typed query back to this screen, which reopens on it
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(app, ListViewActivity.class)
				.putExtra(SearchManager.QUERY, "pizza");
		controller.newIntent(search);
		// The running screen does not show the results itself; it finishes and starts again with
		// ACTION_SEARCH.
		assertTrue(activity.isFinishing());
		assertEquals(Intent.ACTION_SEARCH, shadowOf(activity).getNextStartedActivity().getAction());

		// The results screen has a single "Search Result" tab and stores the keyword. Every deal
		// found mentions the keyword in its description, compared in lower case.
		ListViewActivity results = launch(search);
		ViewGroup strip = (ViewGroup) ((ViewGroup) results.findViewById(R.id.swipey_tabs_categories)).getChildAt(0);
		assertEquals(1, strip.getChildCount());
		assertEquals("Search Result", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("pizza", facade.getSearchKeyword(app));
		final ListView found = tab(results, 0);
		waitFor(() -> found.deals.size() > 0);
		for (Deal deal : found.deals)
			assertTrue(deal.getDealDescription().toLowerCase().contains("pizza"));

		// a keyword with no deals shows the server's message
		final ListView none = tab(launch(search.putExtra(SearchManager.QUERY, "zzzz")), 0);
		waitFor(() -> text(none.findViewById(R.id.msgBox)).length() > 0);
		assertEquals("No deals found for 'zzzz'.", text(none.findViewById(R.id.msgBox)));
	}

	@Test
	public void locationStripChangesRadiusAndLocation() throws Exception {
		ListViewActivity activity = launchDeals();
		// locationMenu opens the strip's menu at the given row: 2 is the radius, 0 the current
		// location, 1 the location search.
		locationMenu(activity.findViewById(R.id.loc_info), 2);
		pickRadius(1); // "<5 km"
		assertEquals(5f, facade.getPrefrredRadius(app), 0);
		assertRestarted(activity);

		// "Use current location" takes the device's fix and its address
		setDeviceLocation(28.6519, 77.1909); // Karol Bagh, in the seed
		final ListViewActivity moved = launchDeals();
		locationMenu(moved.findViewById(R.id.loc_info), 0);
		// The current location may be resolved after the tap returns, so the test waits for the
		// restart before reading the stored latitude and address.
		waitFor(() -> moved.isFinishing());
		assertEquals(28.6519, facade.getPrefrredLocation(app).getLatitude(), 1e-4);
		assertTrue(facade.getPrefrredLocationAddress().contains("Karol Bagh"));
		assertRestarted(moved);

		// a place picked in the location search; one the geocoder can't find changes nothing
		final ListViewActivity picked = launchDeals();
		locationMenu(picked.findViewById(R.id.loc_info), 1);
		// The picked place arrives as an activity result whose "address" extra is a reference and
		// a label joined by a colon. A reference the geocoder can't resolve leaves Karol Bagh
		// stored once the progress dialog closes.
		shadowOf(picked).receiveResult(shadowOf(picked).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent("findGeoLocation").putExtra("address", "no-such-place:Nowhere Lane"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(facade.getPrefrredLocationAddress().contains("Karol Bagh"));
		locationMenu(picked.findViewById(R.id.loc_info), 1);
		Intent search = shadowOf(picked).getNextStartedActivity();
		assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());
		shadowOf(picked).receiveResult(search, Activity.RESULT_OK,
				new Intent("findGeoLocation").putExtra("address", "ref-3:Middle Lane, Khan Market"));
		// ref-3 resolves to latitude 28.6003, and the label after the colon becomes the stored
		// address.
		waitFor(() -> picked.isFinishing());
		assertEquals("Middle Lane, Khan Market", facade.getPrefrredLocationAddress());
		assertEquals(28.6003, facade.getPrefrredLocation(app).getLatitude(), 1e-4);
		assertRestarted(picked);
	}

	@Test
	public void anEmptyAddressIsTheCurrentLocation() throws Exception {
		// The copy equals "" in content but is a different object. The label reads "current
		// location" only if the empty check compares content rather than identity.
		facade.setPrefrredLocationAddress(new String("")); // not the "" constant, as a string read back from a file
		ListViewActivity activity = launchDeals();
		assertEquals("2 Km around current location", text(activity.findViewById(R.id.location_info)));
	}

	@Test
	public void radiusOkWithNoRowCheckedIsIgnored() throws Exception {
		// A stored radius of 3 km matches no row of the radius dialog, so no row is checked.
		// Pressing OK then keeps 3 km and does not restart.
		facade.setPrefrredRadius(app, 3f); // not one of the dialog's rows
		ListViewActivity activity = launchDeals();
		click(locationMenu(activity.findViewById(R.id.loc_info), 2), AlertDialog.BUTTON_POSITIVE);
		assertEquals(3f, facade.getPrefrredRadius(app), 0);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void optionsMenuOffersLoginRadiusAndLocation() throws Exception {
		ListViewActivity activity = launchDeals();
		// onCreateOptionsMenu fills the RoboMenu with four items, and each one tested starts its
		// own screen or dialog.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		MenuItem login = menu.getItem(0);
		assertEquals("Login", login.getTitle().toString());
		activity.onOptionsItemSelected(login);
		assertEquals(SignInActivity.class.getName(), started(activity));

		activity.onOptionsItemSelected(menu.findItem(R.id.action_show_location_filter));
		assertEquals(LocationSearchActivity.class.getName(), started(activity));
		activity.onOptionsItemSelected(menu.findItem(R.id.action_show_filter));
		assertEquals("Radius", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void sidePanelOpensFromTheActionBarAndBackClosesIt() throws Exception {
		ListViewActivity activity = launchDeals();
		SlideHolder holder = (SlideHolder) activity.findViewById(R.id.slideHolder);
		// The second action opens the side panel. The first back closes the panel, and only the
		// next back finishes the screen.
		action(activity, 1).performClick();
		assertTrue(holder.isOpened());
		activity.onBackPressed();
		assertFalse(holder.isOpened());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tabWithNoDealsOrPlacesOffersAWiderRadius() throws Exception {
		// Others (id 103) has neither deals nor places here. Its tab shows the
		// no_deals_short_radius text with its HTML removed, and a button that opens the Radius
		// dialog.
		facade.setPrefrredSubCategory(app, category(103, "Others"));
		ListViewActivity activity = launchDeals();
		final ListView others = tab(activity, 3); // the tabs go by name, "Others" last
		waitFor(() -> text(others.findViewById(R.id.msgBox)).length() > 0);
		assertEquals(Html.fromHtml(app.getString(R.string.no_deals_short_radius)).toString(), text(others.findViewById(R.id.msgBox)));
		View button = others.findViewById(R.id.btnchangeradius);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals("Radius", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void unreachableServerShowsAnErrorThatATapRetries() throws Exception {
		// With the server stopped, the first tab's load fails: the loader image appears with the
		// retry message. After the server starts again, a tap on the refresh area loads 10 deals
		// and hides both.
		BackendServer.stop();
		ListViewActivity activity = launchDeals();
		final ListView all = tab(activity, 0);
		waitFor(() -> all.findViewById(R.id.imgLoader).getVisibility() == View.VISIBLE);
		assertEquals("Connection lost. Tap to refresh.", text(all.findViewById(R.id.msgBox)));

		BackendServer.start();
		all.findViewById(R.id.refreshWrapper).performClick();
		waitFor(() -> all.deals.size() == 10);
		assertEquals(View.GONE, all.findViewById(R.id.imgLoader).getVisibility());
		assertEquals(View.INVISIBLE, all.findViewById(R.id.msgBox).getVisibility());
	}
}
