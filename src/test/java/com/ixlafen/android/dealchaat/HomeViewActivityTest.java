/*
 * Exercises the home screen under Robolectric: the terms dialog, the splash and its
 * connection-lost ending, and the category grid counts around the device's fix. It also covers
 * advice dialogs when few deals are near, the location strip's menu for current fix, search and
 * radius, the action bar, options menu and side panel, and the location bar fragment hosted on its
 * own. setUp starts and resets the in-process backend and places the device at Connaught Place
 * before every test. The static helpers, above all waitFor and text, are shared with the
 * establishment tests. waitFor pumps the main looper between short sleeps, so background work and
 * the callbacks it posts both move forward.
 */
package com.ixlafen.android.dealchaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.activities.support.NewCatgryGridAdapter;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.fragments.LocationBarFragment;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeViewActivityTest {

	static final double LAT = 28.6315, LNG = 77.2167; // Connaught Place, in the seed

	@Before
	public void setUp() {
		// Resetting the store keeps rows inserted by one test from changing the seed counts the
		// next test expects.
		BackendServer.start();
		BackendServer.reset();
		setDeviceLocation(LAT, LNG);
	}

	public static Location location(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current clock, so the fix is recent.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	public static void setDeviceLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled first, which also undoes a test that turned it off; the
		// simulated fix is then reported through it.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(location(lat, lng));
	}

	/** Runs the main looper, with background tasks on their threads, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 1500 rounds with a 20 ms sleep each, about 30 s of waiting. Idling each round
		// runs whatever background threads have posted to the main thread, and the sleep gives
		// those threads time to work.
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// A condition still false after the last round fails the test.
		throw new AssertionError("timed out");
	}

	static void acceptTerms(boolean accepted) throws Exception {
		UserPreferences.setTermsAccepted(RuntimeEnvironment.getApplication(), accepted);
	}

	/** Launches the home screen as the launcher does, with the terms already accepted, and lets the
	 * splash finish. */
	static HomeViewActivity launchHome() throws Exception {
		// With the terms accepted beforehand, the terms dialog that other tests answer is not in
		// the way.
		acceptTerms(true);
		final HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		finishSplash(home);
		return home;
	}

	static void finishSplash(final HomeViewActivity home) throws Exception {
		// Moves the main looper's clock forward 3 s so delayed splash callbacks fire, then waits
		// for the splash to be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> home.findViewById(R.id.lay_splash).getVisibility() == View.GONE);
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs what the button posted, such as a dialog opened in its handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Checks a row of the latest radius dialog (-1: none) and presses OK. */
	static void pickRadius(int row) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing first drops any row checked when the dialog opened, so -1 leaves nothing
		// checked.
		dialog.getListView().clearChoices();
		if (row >= 0) {
			dialog.getListView().setItemChecked(row, true);
		}
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	static String started(Activity activity) {
		// Each call takes the next intent off the shadow's queue. Calling it with the result
		// ignored therefore discards the sign-in prompt started at launch.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Opens the location menu from its strip and chooses a row; gives the dialog shown then. */
	static AlertDialog locationMenu(View strip, int item) {
		strip.performClick();
		// Tests use row 0 for the current fix, 1 for a place search and 2 for the radius list.
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		choose(item);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void launchAcceptsTermsThenShowsCountsAroundTheFix() throws Exception {
		final HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		Dialog terms = ShadowDialog.getLatestDialog();
		terms.findViewById(R.id.btn_accept).performClick();
		finishSplash(home);

		// Accepting the terms also sends the installation info and gets a session id from the
		// server.
		assertTrue(UserPreferences.isTermsAccepted(home));
		assertTrue(UserPreferences.isInstallationInfoToServer(home));
		assertTrue(UserPreferences.getSessionId(home) > 0);
		assertEquals(1, BackendServer.store().table("sessions").size()); // one fix, one session
		assertEquals(LAT, UserPreferences.getLocation(home).getLatitude(), 1e-4);
		NewCatgryGridAdapter grid = (NewCatgryGridAdapter) ((GridView) home.findViewById(R.id.category_gridview)).getAdapter();
		Category food = (Category) grid.getItem(0);
		assertEquals("Food", food.getCategoryName());
		assertTrue(food.getTotalDeals() > 0);
		// 2 km is the radius before any is chosen.
		assertTrue(text(home.findViewById(R.id.txt_location)).startsWith("2 Km around "));
		// nobody is signed in: the sign-in chooser opens over the home screen
		assertEquals(SignInActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFirstLaunchWithTheServerDownEndsItsSplashAsConnectionLost() throws Exception {
		BackendServer.stop();
		final HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
		// With the server down, the splash ends in its refresh state and the installation info
		// stays unsent.
		waitFor(() -> home.findViewById(R.id.img_refresh).getVisibility() == View.VISIBLE);
		assertFalse(UserPreferences.isInstallationInfoToServer(home));
	}

	@Test
	public void aStartWithoutAnActionGoesOnAsALaunch() throws Exception {
		acceptTerms(true);
		UserPreferences.setCategory(RuntimeEnvironment.getApplication(), ListViewActivityTest.category(1, "Food"));
		HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class, new Intent()).setup().get();
		// A preset category is reset to 0 even for an intent with no action.
		assertEquals(0, UserPreferences.getCategory(home).getCategoryId());
		finishSplash(home);
		assertEquals(SignInActivity.class.getName(), started(home));
	}

	@Test
	public void fewDealsAdviceOffersAutoRadius() throws Exception {
		setDeviceLocation(28.5494, 77.251); // Nehru Place: one store within 2 km
		HomeViewActivity home = launchHome();
		AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(advice).getMessage().toString().startsWith("Ridiculously few deals found"));
		// Accepting the advice widens the radius. The label shows it cut to whole km, e.g. 3.5
		// becomes "3 Km around ".
		click(advice, AlertDialog.BUTTON_POSITIVE);
		float radius = UserPreferences.getRadius(home, 2f);
		assertTrue(radius > 2f);
		assertTrue(text(home.findViewById(R.id.txt_location)).startsWith((int) radius + " Km around "));
	}

	@Test
	public void noDealsAnswerOffersLocationChange() throws Exception {
		setDeviceLocation(51.5074, -0.1278); // far from every store
		HomeViewActivity home = launchHome();
		AlertDialog advice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(advice).getMessage().toString().startsWith("Ridiculously few or no deals"));
		// Here, accepting opens the place search for a result instead.
		click(advice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(LocationSearchActivity.class.getName(),
				shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void declinedTermsCloseTheApp() throws Exception {
		HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Cancelling the terms finishes the activity and leaves them unaccepted.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(home.isFinishing());
		assertTrue(!UserPreferences.isTermsAccepted(home));
	}

	@Test
	public void tappingACategoryOpensItsDeals() throws Exception {
		HomeViewActivity home = launchHome();
		shadowOf(home).getNextStartedActivity(); // the sign-in prompt
		GridView grid = (GridView) home.findViewById(R.id.category_gridview);
		// Grid position 2 opens the deals list with loadDeals and stores that item's category as
		// the current one.
		grid.performItemClick(null, 2, 0);
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(ListViewActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("loadDeals", list.getAction());
		assertEquals(((Category) grid.getAdapter().getItem(2)).getCategoryId(), UserPreferences.getCategory(home).getCategoryId());
	}

	@Test
	public void locationSearchStoresTheChosenPlace() throws Exception {
		final HomeViewActivity home = launchHome();
		started(home);
		locationMenu(home.findViewById(R.id.action_location), 1);
		Intent search = shadowOf(home).getNextStartedActivity();
		LocationSearchActivity searchScreen = Robolectric.buildActivity(LocationSearchActivity.class, search).setup().get();
		// A search query given through onNewIntent ends the search screen at once with a result
		// that home then receives.
		searchScreen.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Khan Market"));
		assertTrue(searchScreen.isFinishing());
		shadowOf(home).receiveResult(search, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
		// The geocoding step asks which match was meant; the first choice moves the stored fix to
		// Khan Market's latitude.
		SignInActivityTest.waitForDialog("Did you mean:");
		choose(0);
		waitFor(() -> Math.abs(UserPreferences.getLocation(home).getLatitude() - 28.6003) < 1e-4);
		assertEquals("2 Km around Middle Lane, Khan Market, New Delhi, India", text(home.findViewById(R.id.txt_location)));
	}

	@Test
	public void locationStripMenuChangesTheRadiusAndTakesTheCurrentFix() throws Exception {
		final HomeViewActivity home = launchHome();
		started(home);
		locationMenu(home.findViewById(R.id.action_location), 2);
		// Radius rows map to km values: row 2 gives 5 km and row 3 gives 10 km.
		pickRadius(2);
		assertEquals(5f, UserPreferences.getRadius(home, 0f), 0f);
		UserPreferences.setRadius(home, 7f); // an "Auto" radius that the list lacks: OK is ignored
		locationMenu(home.findViewById(R.id.action_location), 2);
		// With no row checked, OK keeps the stored 7 km.
		pickRadius(-1);
		assertEquals(7f, UserPreferences.getRadius(home, 0f), 0f);

		setDeviceLocation(28.5708, 77.3261); // Noida: no shop within 7 km
		// Row 0 takes the device's current fix, records the location type as current and refetches
		// the counts, which drop to zero here.
		locationMenu(home.findViewById(R.id.action_location), 0);
		waitFor(() -> Math.abs(UserPreferences.getLocation(home).getLatitude() - 28.5708) < 1e-4);
		assertEquals("currentLocation", PreferenceManager.getDefaultSharedPreferences(home).getString("locationType", ""));
		final GridView grid = (GridView) home.findViewById(R.id.category_gridview);
		assertEquals("Shopping", ((Category) grid.getAdapter().getItem(2)).getCategoryName());
		waitFor(() -> ((Category) grid.getAdapter().getItem(2)).getTotalDeals() == 0);
	}

	@Test
	public void aSearchedPlaceIsStoredOnceTheGeocoderFindsIt() throws Exception {
		HomeViewActivity home = launchHome();
		started(home);
		// The address expected after each round's pick. An unknown place keeps the earlier
		// address, and a found one stores only the part after the colon.
		String[] stored = { UserPreferences.getLocationAddress(home), "Middle Lane, Khan Market" };
		String[] picked = { "no-such-place:Nowhere Lane", "ref-3:Middle Lane, Khan Market" };
		for (int i = 0; i < 2; i++) {
			locationMenu(home.findViewById(R.id.action_location), 1);
			shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent("findGeoLocation").putExtra("address", picked[i]));
			// The lookup shows a dialog; its closing marks the lookup as finished.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(stored[i], UserPreferences.getLocationAddress(home));
		}
		assertEquals("2 Km around Middle Lane, Khan Market", text(home.findViewById(R.id.txt_location)));
	}

	@Test
	public void actionBarOptionsMenuAndBack() throws Exception {
		HomeViewActivity home = launchHome();
		started(home);
		ViewGroup actions = (ViewGroup) home.findViewById(R.id.actionbar_actions);
		// Action bar children in order: 0 notifications, 1 the deal search box, 2 the side panel.
		actions.getChildAt(0).performClick();
		Intent bell = shadowOf(home).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), bell.getComponent().getClassName());
		assertEquals("other", bell.getAction());
		actions.getChildAt(1).performClick(); // the deal search box
		SlideHolder panel = (SlideHolder) home.findViewById(R.id.slideHolder);
		actions.getChildAt(2).performClick();
		assertTrue(panel.isOpened());

		RoboMenu menu = new RoboMenu(home);
		// With nobody signed in, the first menu item reads Login.
		assertTrue(home.onPrepareOptionsMenu(menu));
		assertEquals("Login", menu.getItem(0).getTitle().toString());
		home.onOptionsItemSelected(menu.getItem(0));
		assertEquals(SignInActivity.class.getName(), started(home));
		home.onOptionsItemSelected(menu.findItem(R.id.action_change_location));
		assertEquals(LocationSearchActivity.class.getName(), started(home));
		home.onOptionsItemSelected(menu.findItem(R.id.action_share));
		assertEquals("Share with friends", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		home.onOptionsItemSelected(menu.findItem(R.id.action_radius));
		assertEquals("Radius", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The first back only closes the open panel; the second finishes the activity.
		home.onBackPressed();
		assertFalse(panel.isOpened());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void merchantGoSignsInFirst() throws Exception {
		HomeViewActivity home = launchHome();
		started(home);
		// Without a sign-in, the go row asks for one, and an OK result goes on to the dashboard.
		// Once isLoggedIn is set with loginType 1, the row goes to the dashboard directly.
		home.findViewById(R.id.go_layout).performClick();
		Intent signIn = shadowOf(home).getNextStartedActivity();
		assertEquals(SignUpActivity.ACTION_SIGNIN, signIn.getAction());
		shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
		assertEquals(MerchantDashboard.class.getName(), started(home));
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("isLoggedIn", true).putInt("loginType", 1).commit();
		home.findViewById(R.id.go_layout).performClick();
		assertEquals(MerchantDashboard.class.getName(), started(home));
	}

	@Test
	public void sidePanelRows() throws Exception {
		HomeViewActivity home = launchHome();
		Intent prompt = shadowOf(home).getNextStartedActivity();
		SlideHolder panel = (SlideHolder) home.findViewById(R.id.slideHolder);
		// The panel is opened first, so that the cancelled prompt closing it can be seen.
		panel.open();
		shadowOf(home).receiveResult(prompt, Activity.RESULT_CANCELED, new Intent()); // "sign in later"
		assertFalse(panel.isOpened());
		home.findViewById(R.id.menuHome).performClick();
		assertTrue(panel.isOpened());
		assertEquals("Login / Sign up", text(home.findViewById(R.id.txtLogin)));
		home.findViewById(R.id.menuLogin).performClick();
		assertEquals(SignInActivity.class.getName(), started(home));
		home.findViewById(R.id.rateOnGoogle).performClick();
		assertEquals("market://details?id=com.ixlafen.android.dealchaat", shadowOf(home).getNextStartedActivity().getDataString());

		// The subscribed-merchant row lives on the preference screen, built here on its own.
		PreferenceActivity prefs = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		prefs.findViewById(R.id.layoutManageSubscribedMerchant).performClick();
		assertEquals(ManageSubscribedMerchants.class.getName(), started(prefs));
	}

	@Test
	public void locationBarFragmentChangesTheRadius() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LocationBarFragment bar = new LocationBarFragment();
		// executePendingTransactions makes the add happen now, so the fragment's view exists for
		// the checks.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("2 Km around current location", text(bar.getView().findViewById(R.id.locationText)));
		locationMenu(bar.getView().findViewById(R.id.location_bar), 2);
		// Row 3 of the radius list is 10 km, and the label updates at once.
		pickRadius(3);
		assertEquals(10f, UserPreferences.getRadius(host, 0f), 0f);
		assertEquals("10 Km around current location", text(bar.getView().findViewById(R.id.locationText)));
	}

	@Test
	public void locationBarFragmentKeepsItsPlaceWhenASearchIsLeftOrFindsNothing() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Without a last known GPS fix, choosing the current location leaves the label waiting.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null); // no fix
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LocationBarFragment bar = new LocationBarFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View strip = bar.getView().findViewById(R.id.location_bar);
		locationMenu(strip, 0);
		assertEquals("Waiting for location", text(bar.getView().findViewById(R.id.locationText)));
		locationMenu(strip, 1);
		// A cancelled search restores the previous label.
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("2 Km around current location", text(bar.getView().findViewById(R.id.locationText)));
		locationMenu(strip, 1);
		shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent("findGeoLocation").putExtra("address", "no-such-place:Nowhere Lane"));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", UserPreferences.getLocationAddress(host));
	}

	@Test
	public void noNetworkNoLocationAndLostConnection() throws Exception {
		acceptTerms(true);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launch shows a connection error, and the negative button
		// closes the app.
		shadowOf(cm).setActiveNetworkInfo(null);
		HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Error", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());

		final HomeViewActivity connected = Robolectric.buildActivity(HomeViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Connect Now opens settings for a result. The network is up again before that result
		// comes back cancelled, and the splash then ends normally.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE); // Connect Now
		Intent settings = shadowOf(connected).getNextStartedActivityForResult().intent;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(connected).receiveResult(settings, Activity.RESULT_CANCELED, null);
		finishSplash(connected);
		LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the launch gives a location error dialog instead.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		home = Robolectric.buildActivity(HomeViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location Error", shadowOf(dialog).getTitle().toString());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());

		setDeviceLocation(LAT, LNG);
		// setDeviceLocation has enabled GPS again. With the server stopped, the splash shows its
		// refresh state; touching it finishes this activity and starts a new launch.
		BackendServer.stop();
		final HomeViewActivity lost = Robolectric.buildActivity(HomeViewActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		waitFor(() -> lost.findViewById(R.id.img_refresh).getVisibility() == View.VISIBLE);
		assertEquals("Connection lost, tap to refresh.", text(lost.findViewById(R.id.txt_message)));
		// A single down event at (1, 1) is enough to trigger the refresh.
		lost.findViewById(R.id.lay_splash).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(lost.isFinishing());
		assertEquals(Intent.ACTION_MAIN, shadowOf(lost).getNextStartedActivity().getAction());
	}
}
