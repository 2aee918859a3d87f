package com.ixlafen.android.dealchaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.activities.support.NewCatgryGridAdapter;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.models.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeViewActivityTest {

	static final double LAT = 28.6315, LNG = 77.2167; // Connaught Place, in the seed

	@Before
	public void setUp() {
		BackendServer.start();
		BackendServer.reset();
		setDeviceLocation(LAT, LNG);
	}

	static void setDeviceLocation(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	/** Runs the main looper, with background tasks on their threads, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static void acceptTerms(boolean accepted) throws Exception {
		UserPreferences.setTermsAccepted(RuntimeEnvironment.getApplication(), accepted);
	}

	/** Launches the home screen as the launcher does, with the terms already accepted, and lets the
	 * splash finish. */
	static HomeViewActivity launchHome() throws Exception {
		acceptTerms(true);
		final HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		finishSplash(home);
		return home;
	}

	static void finishSplash(final HomeViewActivity home) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> home.findViewById(R.id.lay_splash).getVisibility() == View.GONE);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void launchAcceptsTermsThenShowsCountsAroundTheFix() throws Exception {
		final HomeViewActivity home = Robolectric.buildActivity(HomeViewActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		Dialog terms = ShadowDialog.getLatestDialog();
		terms.findViewById(R.id.btn_accept).performClick();
		finishSplash(home);

		assertTrue(UserPreferences.isTermsAccepted(home));
		assertTrue(UserPreferences.isInstallationInfoToServer(home));
		assertTrue(UserPreferences.getSessionId(home) > 0);
		assertEquals(LAT, UserPreferences.getLocation(home).getLatitude(), 1e-4);
		NewCatgryGridAdapter grid = (NewCatgryGridAdapter) ((GridView) home.findViewById(R.id.category_gridview)).getAdapter();
		Category food = (Category) grid.getItem(0);
		assertEquals("Food", food.getCategoryName());
		assertTrue(food.getTotalDeals() > 0);
		assertTrue(text(home.getWindow().getDecorView(), R.id.txt_location).startsWith("2 Km around "));
		// nobody is signed in: the sign-in chooser opens over the home screen
		assertEquals(SignInActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
