/*
 * Drives the merchant dashboard with Robolectric against the local backend server. Each test
 * writes a logged-in user into shared preferences, seeds or changes rows in the server's store,
 * builds a MerchantDashboard, and then waits through await until the expected fragment is on
 * screen. Assertions check both the views and the rows the server wrote. The helpers all read
 * through the md field, so md has to be set again whenever a screen is opened or recreated. The
 * @Before method starts and resets the server, so rows such as deal 33, which one test deletes,
 * are back for the next test.
 */
package com.ixlafen.android.dealchaat;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.ixlafen.android.dealchaat.fragments.AddDealFragment;
import com.ixlafen.android.dealchaat.fragments.MerchantDashboardFragment;
import com.ixlafen.android.dealchaat.fragments.MerchantDealDashboardFragment;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/** The merchant dashboard, driven through MerchantDashboard and its fragments against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDashboardTest {

	/**
	 * The screen that shown, view and text read from. After recreate() it must be set to the new
	 * instance, or reads would go to the destroyed one.
	 */
	private MerchantDashboard md;

	@Before
	public void startServer() {
		// Start comes before reset, so the store is reset on a running server.
		BackendServer.start();
		BackendServer.reset();
	}

	/** Logs the user in as the sign-in screens do, with a stored location. */
	private void login(int userId, String first, String last, int isSubscribed) {
		// commit() writes synchronously, so the values are in place before the activity is built
		// and reads them. The stored latitude and address are what the add-deal form starts with:
		// merchantAddsADealWithDatesPlaceAndImage checks the address text and a saved latitude of
		// 28.6328.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("userId", userId).putString("firstName", first).putString("lastName", last)
				.putInt("isSubscribed", isSubscribed).putFloat("latitude", 28.6328f).putFloat("longitude", 77.2197f)
				.putString("locationAddress", "Connaught Place, New Delhi").commit();
	}

	/** Gives Asha (user 1, no deals yet) a merchant subscription valid until the given day. */
	private void ashaSubscribed(String validUntil) throws Exception {
		// The merchant row goes in first because the subscription's orgId is the id the store
		// assigns to it.
		JSONObject merchant = BackendServer.store().insert("merchants", new JSONObject().put("name", "Asha Sweets").put("userId", 1));
		// allowed true lets deal saves through; aRefusedSaveReturnsToTheDashboard sets it to false
		// on this row.
		BackendServer.store().insert("subscriptions", new JSONObject().put("userId", 1).put("orgId", merchant.getInt("id"))
				.put("validUntil", validUntil).put("allowed", true));
		login(1, "Asha", "Verma", 1);
	}

	/** The picture gallery: gives the file path of a picked image as MediaStore does. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself, so the test can't pass
		 * the path in; pickImage sets it before registering the provider.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI and selection and returns one row holding only the path. The caller must
		 * therefore ask for exactly one column, because MatrixCursor rejects a row whose length
		 * differs from its column count.
		 */
		@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * The gallery is read-only here: insert, delete and update change nothing.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}


	private Fragment shown() {
		// Null until the dashboard has added a fragment to its container.
		return md.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
	}

	/** Waits for the dashboard to show a fragment of that class with no progress dialog left. */
	private <T extends Fragment> T await(final Class<T> type) throws Exception {
		// All three conditions must hold: the right fragment class, a created view, and no
		// progress dialog still showing. The dialog check keeps a test from clicking while a load
		// is still running.
		waitFor(() -> type.isInstance(shown()) && shown().getView() != null
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
		return type.cast(shown());
	}

	private View view(int id) {
		return md.findViewById(id);
	}

	private String text(int id) {
		return HomeViewActivityTest.text(view(id));
	}

	private MerchantDashboard open() {
		// setup() runs the activity through create, start and resume, so the dashboard begins its
		// load at once.
		md = Robolectric.buildActivity(MerchantDashboard.class).setup().get();
		return md;
	}

	@Test
	public void unsubscribedMerchantSubscribesThroughTheOrganisationForm() throws Exception {
		// isSubscribed 0 makes the dashboard offer the subscribe form instead of adding deals.
		login(1, "Asha", "Verma", 0);
		open();
		await(MerchantDashboardFragment.class);
		assertEquals(View.VISIBLE, view(R.id.merchant_wrapper_subscribe).getVisibility());
		assertEquals(View.GONE, view(R.id.merchant_wrapper_add_deal).getVisibility());
		assertEquals("Asha Verma", text(R.id.txtMerchantWelcomeCaption));

		// With the organisation name still empty, the click only shows a toast and no subscription
		// row is created.
		view(R.id.imgBtnMerchantSubscribe).performClick();
		assertEquals(md.getString(R.string.special_message_merchant_subscribe), ShadowToast.getTextOfLatestToast());
		assertNull(BackendServer.store().findBy("subscriptions", "userId", "1"));

		((EditText) view(R.id.edtMerchantSubscriptionRequestOrganizationName)).setText(" Asha Sweets ");
		Fragment form = shown();
		view(R.id.imgBtnMerchantSubscribe).performClick();
		waitFor(() -> shown() != form);
		await(MerchantDashboardFragment.class);
		assertEquals(View.VISIBLE, view(R.id.merchant_wrapper_add_deal).getVisibility());
		assertEquals(View.GONE, view(R.id.merchant_wrapper_subscribe).getVisibility());
		assertEquals("Asha Sweets", text(R.id.txtMerchantStoreName));
		// A successful subscription is also written back to the preferences.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(md).getInt("isSubscribed", 0));
		assertNotNull(BackendServer.store().findBy("subscriptions", "userId", "1"));
	}

	@Test
	public void expiredSubscriptionIsRenewedFromTheDashboard() throws Exception {
		// A validUntil already in the past gives the expired state, with the renew background on
		// the add-deal button.
		ashaSubscribed("2020-01-31");
		open();
		Fragment expired = await(MerchantDashboardFragment.class);
		assertEquals(md.getString(R.string.special_merchant_subscription_expired_message), text(R.id.txtSubscriptionMessage));
		assertEquals(R.drawable.icon_merchant_renew_btn_background,
				shadowOf(view(R.id.imgBtnMerchantAddDeal).getBackground()).getCreatedFromResId());

		view(R.id.imgBtnMerchantAddDeal).performClick();
		waitFor(() -> shown() != expired);
		await(MerchantDashboardFragment.class);
		assertEquals("", text(R.id.txtSubscriptionMessage));
		// String comparison works as a date comparison here because the year comes first in the
		// stored value.
		assertTrue(BackendServer.store().findBy("subscriptions", "userId", "1").getString("validUntil").compareTo("2021") > 0);
		// Once the subscription is renewed, the same button opens the add-deal form.
		view(R.id.imgBtnMerchantAddDeal).performClick();
		await(AddDealFragment.class);
	}

	private void openAddDealForm() throws Exception {
		// A far-future validUntil keeps the subscription valid, so the add-deal button opens the
		// form.
		ashaSubscribed("2099-12-31");
		open();
		await(MerchantDashboardFragment.class);
		view(R.id.imgBtnMerchantAddDeal).performClick();
		await(AddDealFragment.class);
	}

	/** Opens the edit form of Ravi's deal (user 2, deal 33) on a screen that a test can recreate. */
	private ActivityController<MerchantDashboard> openRavisEditForm(String lastName) throws Exception {
		// User 2 already has a deal, so the dashboard opens on the deal dashboard. The lastName
		// parameter lets a test log in with an empty last name.
		login(2, "Ravi", lastName, 1);
		// The controller is returned so that callers can recreate the screen.
		ActivityController<MerchantDashboard> screen = Robolectric.buildActivity(MerchantDashboard.class).setup();
		md = screen.get();
		await(MerchantDealDashboardFragment.class);
		view(R.id.btnDealDashboardEditWrapper).performClick();
		await(AddDealFragment.class);
		return screen;
	}

	/** Picks an image from the gallery for the deal. */
	private void pickImage() throws Exception {
		// A real PNG is written, so the path the gallery reports points at an image that can be
		// decoded.
		File image = File.createTempFile("deal", ".png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = image.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		view(R.id.btnUpload).performClick();
		// The upload button starts an ACTION_PICK activity. receiveResult then hands that
		// activity's result to the dashboard as if the gallery had answered.
		Intent pick = shadowOf(md).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(md).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
		assertEquals(View.VISIBLE, view(R.id.imgUploadWrapper).getVisibility());
	}

	@Test
	public void merchantAddsADealWithDatesPlaceAndImage() throws Exception {
		openAddDealForm();
		Calendar today = Calendar.getInstance();
		// The pattern gives today as day-month-year with two-digit day and month, which is the
		// start date the form fills in.
		assertEquals(String.format("%1$td-%1$tm-%1$tY", today), text(R.id.startDate));
		assertEquals("Connaught Place, New Delhi", text(R.id.txtAddress));

		((EditText) view(R.id.txtDealDescription)).setText("Half price sweets");
		((EditText) view(R.id.txtLocality)).setText("Karol Bagh");
		((EditText) view(R.id.txtContanctNumber)).setText("01140000099");
		view(R.id.endDate).performClick();
		// The date picker opened by the click is the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		((ShadowDatePickerDialog) shadowOf(picker)).getOnDateSetListenerCallback().onDateSet(null, 2031, 0, 5);
		assertEquals("05-01-2031", text(R.id.endDate));

		pickImage();
		view(R.id.btnDone).performClick();
		await(MerchantDealDashboardFragment.class);
		assertEquals("Half price sweets", text(R.id.txtDealDescription));
		assertEquals("Active", text(R.id.txtDealStatus));

		// The newest deal row is the last one in the table.
		JSONObject deal = BackendServer.store().table("deals").get(BackendServer.store().table("deals").size() - 1);
		assertEquals("Half price sweets", deal.getString("description"));
		assertEquals("05-01-2031", deal.getString("endDate"));
		assertTrue(deal.getString("image").startsWith("/images/uploads/"));
		JSONObject location = BackendServer.store().find("locations", deal.getInt("locationId"));
		// The latitude was stored in the preferences as a float, so the double read back differs
		// slightly; the 1e-4 tolerance covers that.
		assertEquals(28.6328, location.getDouble("lat"), 1e-4);
		assertEquals("01140000099", location.getString("phone"));
	}

	@Test
	public void anImageUploadThatFailsStillEndsTheSave() throws Exception {
		openAddDealForm();
		((EditText) view(R.id.txtDealDescription)).setText("Festival offer");
		((EditText) view(R.id.txtLocality)).setText("Connaught Place");
		((EditText) view(R.id.endDate)).setText("05-01-2031");
		pickImage();
		int deals = BackendServer.store().table("deals").size();
		// register returns the handler it replaces, so the finally block can put it back.
		BackendServer.Handler upload = BackendServer.register("uploadDealImage", r -> ""); // a reply that breaks off
		try {
			view(R.id.btnDone).performClick();
			await(MerchantDealDashboardFragment.class);
		} finally {
			BackendServer.register("uploadDealImage", upload);
		}
		assertEquals("Festival offer", text(R.id.txtDealDescription));
		// The deal is saved even though its image upload failed.
		assertEquals(deals + 1, BackendServer.store().table("deals").size());
	}

	@Test
	public void missingFieldsAreListedAndNothingIsSaved() throws Exception {
		openAddDealForm();
		int deals = BackendServer.store().table("deals").size();
		((EditText) view(R.id.txtContanctNumber)).setText("123");
		view(R.id.btnDone).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.startsWith(md.getString(R.string.s_all_required)));
		// Description and end date appear together, separated by a comma. Locality is followed by
		// the required-field text.
		assertTrue(message, message.contains(md.getString(R.string.s_deal_description) + "," + md.getString(R.string.s_end_date)));
		assertTrue(message, message.contains(md.getString(R.string.s_location_locality) + " " + md.getString(R.string.s_required_field)));
		assertTrue(message, message.contains(md.getString(R.string.s_contact_number)));
		// Nothing reaches the server, and the form stays open.
		assertEquals(deals, BackendServer.store().table("deals").size());
		assertTrue(shown() instanceof AddDealFragment);
	}

	@Test
	public void aRefusedSaveReturnsToTheDashboard() throws Exception {
		openAddDealForm();
		((EditText) view(R.id.txtDealDescription)).setText("Festival offer");
		((EditText) view(R.id.txtLocality)).setText("Connaught Place");
		((EditText) view(R.id.endDate)).setText("05-01-2031");
		// With the subscription no longer allowed, the save is refused. The test then expects the
		// plain dashboard, no dialog still showing, and no new deal row.
		BackendServer.store().findBy("subscriptions", "userId", "1").put("allowed", false);
		int deals = BackendServer.store().table("deals").size();
		view(R.id.btnDone).performClick();
		await(MerchantDashboardFragment.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(deals, BackendServer.store().table("deals").size());
	}

	@Test
	public void merchantOpensEditsAndDeletesItsDeal() throws Exception {
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		BackendServer.store().find("deals", 33).put("endDate", today); // a deal ending today is still active
		login(2, "Ravi", "Kumar", 1);
		open();
		await(MerchantDealDashboardFragment.class);
		assertEquals("Free mocktail with dinner", text(R.id.txtDealDescription));
		assertEquals("Active", text(R.id.txtDealStatus));
		assertEquals("Spice Route", text(R.id.txtMerchantStoreName));

		// Tapping the deal opens DealDetailActivity with action "deal" and the Deal as a
		// parcelable extra.
		view(R.id.rlyDealItem).performClick();
		Intent detail = shadowOf(md).getNextStartedActivity();
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("deal", detail.getAction());
		assertEquals(33, ((Deal) detail.getParcelableExtra("Deal")).getDealId());

		view(R.id.btnDealDashboardEditWrapper).performClick();
		await(AddDealFragment.class);
		assertEquals("Free mocktail with dinner", text(R.id.txtDealDescription));
		assertEquals(today, text(R.id.endDate));
		((EditText) view(R.id.txtDealDescription)).setText("Free mocktail with every dinner");
		((EditText) view(R.id.txtContanctNumber)).setText("01140000018");
		view(R.id.btnDone).performClick();
		// await would not do here, because the deal dashboard is already the same class before the
		// save. The test waits instead for the new description to appear.
		waitFor(() -> shown() instanceof MerchantDealDashboardFragment
				&& "Free mocktail with every dinner".equals(text(R.id.txtDealDescription)));
		assertEquals("Free mocktail with every dinner", BackendServer.store().find("deals", 33).getString("description"));

		view(R.id.btnDealDashboardDeleteWrapper).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog sends the delete. The test then expects the plain dashboard, the
		// row gone and the progress dialog dismissed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(MerchantDashboardFragment.class);
		assertNull(BackendServer.store().find("deals", 33));
		Dialog last = ShadowDialog.getLatestDialog();
		assertFalse(last.isShowing());
	}

	@Test
	public void anEditThatFailsTheChecksIsNeitherSavedNorShown() throws Exception {
		BackendServer.store().find("deals", 33).put("startDate", ""); // kept without a start date
		login(2, "Ravi", "Kumar", 1);
		open();
		await(MerchantDealDashboardFragment.class);
		view(R.id.btnDealDashboardEditWrapper).performClick();
		await(AddDealFragment.class);
		((EditText) view(R.id.txtDealDescription)).setText("Free mocktail with every dinner");
		// The stored deal has no start date, so saving the edit lists the start date as required.
		view(R.id.btnDone).performClick();
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains(md.getString(R.string.s_start_date) + " " + md.getString(R.string.s_required_field)));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Cancelling returns to the deal dashboard. It still shows the old description and status,
		// so the failed edit was neither saved nor shown.
		view(R.id.btnCancel).performClick();
		await(MerchantDealDashboardFragment.class);
		assertEquals("Free mocktail with dinner", text(R.id.txtDealDescription));
		assertEquals("Active", text(R.id.txtDealStatus));
	}

	@Test
	public void aFailedDeleteOrLoadIsTold() throws Exception {
		login(2, "Ravi", "Kumar", 1);
		open();
		await(MerchantDealDashboardFragment.class);
		// With the server stopped, both the delete and the next dashboard load fail. @Before
		// starts it again for the next test.
		BackendServer.stop();
		view(R.id.btnDealDashboardDeleteWrapper).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Deal could not be deleted. Please try again".equals(ShadowToast.getTextOfLatestToast()));
		// A failed delete leaves the deal dashboard on screen.
		assertTrue(shown() instanceof MerchantDealDashboardFragment);
		// A fresh screen tries to load with the server still down, and reports the failure in a
		// toast.
		open();
		waitFor(() -> "Dashboard could not be loaded. Please try again".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theDashboardSurvivesTheSystemRecreatingIt() throws Exception {
		ActivityController<MerchantDashboard> screen = openRavisEditForm("");
		md = screen.recreate().get(); // the edit form over the deal dashboard
		await(AddDealFragment.class);
		md.onBackPressed();
		await(MerchantDealDashboardFragment.class);
		view(R.id.btnDealDashboardDeleteWrapper).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(MerchantDashboardFragment.class);
		assertEquals("Ravi", text(R.id.txtMerchantWelcomeCaption)); // no blank for the missing last name
		md = screen.recreate().get(); // the plain dashboard, then Ravi's next deal
		await(MerchantDealDashboardFragment.class);
	}

	@Test
	public void anEditFormRecreatedWithTheScreenStaysAndSaves() throws Exception {
		ActivityController<MerchantDashboard> screen = openRavisEditForm("Kumar");
		((EditText) view(R.id.txtDealDescription)).setText("Free mocktail with every dinner");
		md = screen.recreate().get();
		await(AddDealFragment.class);
		assertEquals("Free mocktail with every dinner", text(R.id.txtDealDescription));
		((EditText) view(R.id.txtContanctNumber)).setText("01140000018");
		view(R.id.btnDone).performClick();
		waitFor(() -> shown() instanceof MerchantDealDashboardFragment
				&& "Free mocktail with every dinner".equals(text(R.id.txtDealDescription)));
	}

	@Test
	public void aLoadThatOutlastsTheScreenNeitherCrashesNorLeavesItsDialog() throws Exception {
		ashaSubscribed("2099-12-31");
		// Holds back the dashboard reply until the test releases it.
		CountDownLatch reply = new CountDownLatch(1);
		BackendServer.Handler[] fetch = new BackendServer.Handler[1];
		// fetch[0] holds the handler that register replaced. The new handler waits on the latch
		// and then hands the request to that old handler. An array is used because the lambda
		// needs a final reference whose value is set only after register returns.
		fetch[0] = BackendServer.register("getMerchantDashboard", r -> { reply.await(); return fetch[0].handle(r); });
		try {
			// The first screen is destroyed while its load is still pending, and its progress
			// dialog must not stay showing.
			Robolectric.buildActivity(MerchantDashboard.class).setup().pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			ActivityController<MerchantDashboard> home = Robolectric.buildActivity(MerchantDashboard.class).setup();
			// The second screen has saved its state and stopped before the reply arrives.
			md = home.pause().saveInstanceState(new Bundle()).stop().get(); // Home pressed
			reply.countDown();
			// A fragment is still put in place, without a crash, even though the reply came after
			// the state was saved.
			waitFor(() -> shown() != null);
			home.start().resume();
			await(MerchantDashboardFragment.class);
		} finally {
			reply.countDown();
			BackendServer.register("getMerchantDashboard", fetch[0]);
		}
	}

	@Test
	public void locationSearchGivesTheDealThePlaceChosen() throws Exception {
		openAddDealForm();
		// Location search: the chosen suggestion's place gives the deal's coordinates.
		view(R.id.txtAddress).performClick();
		// Tapping the address starts LocationSearchActivity. Its result carries the searched text
		// as the "address" extra with action "searchAddress".
		Intent search = shadowOf(md).getNextStartedActivity();
		assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());
		shadowOf(md).receiveResult(search, Activity.RESULT_OK, new Intent("searchAddress").putExtra("address", "Karol Bagh"));
		// The test waits until the suggestions appear as a list dialog; the first suggestion is
		// then chosen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		HomeViewActivityTest.choose(0);
		assertEquals("Ajmal Khan Road, Karol Bagh, New Delhi, India", text(R.id.txtAddress));

		((EditText) view(R.id.txtDealDescription)).setText("Karol Bagh opening offer");
		((EditText) view(R.id.txtLocality)).setText("Karol Bagh");
		((EditText) view(R.id.endDate)).setText("05-01-2031");
		Thread.sleep(500); // the place's coordinates arrive without a sign on screen
		// Runs the main-looper tasks still queued, so the place's coordinates reach the form
		// before Done is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		view(R.id.btnDone).performClick();
		await(MerchantDealDashboardFragment.class);
		JSONObject deal = BackendServer.store().table("deals").get(BackendServer.store().table("deals").size() - 1);
		JSONObject location = BackendServer.store().find("locations", deal.getInt("locationId"));
		assertEquals("Ajmal Khan Road, Karol Bagh, New Delhi, India", location.getString("address"));
		// The latitude differs from the stored 28.6328, which shows the saved deal took the chosen
		// place's coordinates, not the default location.
		assertEquals(28.6519, location.getDouble("lat"), 1e-4);
	}

	@Test
	public void dealDetailShowsTheDealAndOpensItsImagesAndPlace() {
		// The deal is built in memory and passed in the intent, so the detail screen shows it
		// without loading from the server.
		Deal deal = new Deal();
		deal.setDealId(5);
		deal.setDealDescription("Buy one pizza, get one free");
		deal.setStartDate("01-01-2025");
		deal.setEndDate("31-12-2030");
		deal.setImageUrl(DealsLocatorSettings.SERVER_IP + "/images/food.png");
		deal.setImageUrl1(DealsLocatorSettings.SERVER_IP + "/images/food.png");
		deal.setImageUrl2("");
		DealLocation location = new DealLocation();
		location.setBrandName("Spice Route");
		location.setLocationName("Spice Route Kitchen");
		location.setLocationAddress("12 Inner Circle");
		location.setLocality("Connaught Place");
		location.setDistance(0.46);
		deal.setDealLocation(location);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).setAction("deal").putExtra("Deal", deal);
		DealDetailActivity screen = Robolectric.buildActivity(DealDetailActivity.class, intent).setup().get();
		assertEquals("Spice Route", HomeViewActivityTest.text(screen.findViewById(R.id.txtDealTitle)));
		assertEquals("Valid from 01-01-2025 till 31-12-2030", HomeViewActivityTest.text(screen.findViewById(R.id.txtDealValidity)));
		assertEquals("Spice Route Kitchen, 12 Inner Circle, Connaught Place", HomeViewActivityTest.text(screen.findViewById(R.id.txtDealStore)));
		// A distance of 0.46 is shown as 500mtr, not 460, so the screen shows a rounded figure.
		assertEquals("500mtr", HomeViewActivityTest.text(screen.findViewById(R.id.txtDealDistance)));
		assertEquals(View.GONE, screen.findViewById(R.id.imgDeal3).getVisibility());

		screen.findViewById(R.id.imgDeal2).performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowImage.class.getName(), viewer.getComponent().getClassName());
		// Only the two non-empty image URLs are passed to the viewer. Position 1 is the second
		// image, the one tapped.
		assertEquals(2, viewer.getStringArrayExtra("pathArray").length);
		assertEquals(1, viewer.getIntExtra("position", -1));
		assertEquals("Buy one pizza, get one free", viewer.getStringExtra("caption"));

		screen.findViewById(R.id.btnLocateDeal).performClick();
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("locateDeal", map.getAction());
		// The map screen receives the same deal, with action "locateDeal".
		assertEquals(5, ((Deal) map.getParcelableExtra("Deal")).getDealId());
	}
}
