/*
 * Covers push handling, the notifications screen and Manage Subscriptions, against BackendServer
 * and the app's local database. startServer empties the promo and subscribed_merchant tables,
 * resets the server and saves an email address, which local() also uses to read subscriptions.
 * push replays a GCM broadcast and runs the service it starts by hand, then waits for the main
 * looper to go idle. The tests read the results through PromoDAO, the shadow NotificationManager,
 * rows of NotificationActivity's recycler view, and the server's followers and devices tables.
 */
package com.ixlafen.android.dealchaat.notification;

import static com.ixlafen.android.dealchaat.HomeViewActivityTest.text;
import static com.ixlafen.android.dealchaat.HomeViewActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixlafen.android.dealchaat.DealDetailActivity;
import com.ixlafen.android.dealchaat.HomeViewActivity;
import com.ixlafen.android.dealchaat.ManageSubscribedMerchants;
import com.ixlafen.android.dealchaat.NotificationActivity;
import com.ixlafen.android.dealchaat.PreferenceActivity;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.DatabaseHelper;
import com.ixlafen.android.dealchaat.dataaccess.PromoDAO;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantsLocalDAOImpl;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.Location;
import com.ixlafen.android.dealchaat.models.Promo;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.service.SubscribeMerchantService;
import com.ixlafen.android.dealchaat.widgets.NotificationRecyclerAdapter;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/** Push messages, the notifications screen and Manage Subscriptions, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		// Both tables are cleared before each test, so counts such as six promos or zero
		// notifications start from nothing.
		DatabaseHelper.getInstance(app, "dealslocator").getDatabase().delete("promo", null, null);
		DatabaseHelper.getInstance(app, "dealslocator").getDatabase().delete("subscribed_merchant", null, null);
		BackendServer.start();
		BackendServer.reset();
		// Stored with commit so the value is written before any screen reads it. local() queries
		// subscriptions for the same address.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("emailAddress", "asha@example.com").commit();
	}

	private void storeLocation() {
		// Stored as floats under default preferences. Tests that skip this get deals with no
		// coordinates, as withNoStoredLocationTheDealKeepsNoCoordinates shows.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("latitude", 28.6328f)
				.putFloat("longitude", 77.2197f).commit();
	}

	/** Sends the broadcast GCM would send and runs the service it hands the push to. */
	private void push(String merchants) throws Exception {
		// The category is the app's package name, so the broadcast matches the app's GCM receiver.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("msg", merchants);
		app.sendBroadcast(gcm);
		// Idling the main looper delivers the broadcast. The receiver's startService is then
		// recorded by Robolectric rather than run, so the next line can take it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(app).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), handed.getComponent().getClassName());
		GCMNotificationIntentService service = Robolectric.buildService(GCMNotificationIntentService.class, handed).create().get();
		// onHandleIntent runs on the test thread. The sleep and the wait for an idle looper let
		// any work it posted finish before assertions.
		service.onHandleIntent(handed);
		Thread.sleep(300);
		waitFor(() -> shadowOf(Looper.getMainLooper()).isIdle());
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void pushIsStoredAsPromosAndItsNotificationOpensTheList() throws Exception {
		// "[1]" is a JSON array of merchant ids, here merchant 1.
		push("[1]");
		waitFor(() -> shadowOf(notifications()).size() == 1);
		ArrayList<Promo> promos = new PromoDAO(app).getPromos(-1);
		assertEquals(6, promos.size());
		assertEquals("Spice Route", promos.get(0).getOrganisationName());
		// A freshly stored promo has isNewPromo set to 1.
		assertEquals(1, promos.get(0).isNewPromo());

		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("DealChaat", shadowOf(posted).getBigContentTitle());
		// The summary is the count followed by "promos " with a trailing space. The inbox style
		// carries 3 text lines even though 6 promos are stored.
		assertEquals("6 promos ", posted.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		assertEquals(3, shadowOf(posted).getTextLines().size());
		assertEquals(Notification.VISIBILITY_PUBLIC, posted.visibility);
		assertEquals(R.drawable.ic_stat_notify, posted.getSmallIcon().getResId());

		// Firing the notification's contentIntent starts NotificationActivity, and building that
		// activity from the same intent lists all six promos.
		posted.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, opened).setup().get();
		assertEquals(6, rows(screen).getChildCount());
		rows(screen).getChildAt(0).findViewById(R.id.recyclerItemLayout).performClick();
		Deal deal = shadowOf(screen).getNextStartedActivity().getParcelableExtra("Deal");
		// Image paths from the server are made absolute by prefixing SERVER_IP.
		assertEquals(DealsLocatorSettings.SERVER_IP + "/images/food.png", deal.getImageUrl());
		assertEquals("Spice Route", deal.getDealLocation().getBrandName());
	}

	@Test
	public void aPushIsStoredAndPostedBeforeTheServiceReturns() throws Exception {
		// The service gets the intent directly, without a package category. The promos are stored
		// and the notification posted by the time onHandleIntent returns, with no waiting.
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "[1]");
		Robolectric.buildService(GCMNotificationIntentService.class, gcm).create().get().onHandleIntent(gcm);
		assertEquals(6, new PromoDAO(app).getPromos(-1).size());
		assertEquals(1, shadowOf(notifications()).size());
	}

	@Test
	public void aPushWithoutPromosStoresAndPostsNothing() throws Exception {
		// The store returns the inserted record with its id. This merchant has no promos.
		JSONObject quiet = BackendServer.store().insert("merchants", new JSONObject().put("name", "Quiet Shop"));
		push("[" + quiet.getInt("id") + "]");
		assertEquals(0, new PromoDAO(app).getPromos(-1).size());
		assertEquals(0, shadowOf(notifications()).size());
	}

	/**
	 * Builds a new promo with one store at fixed coordinates. The store's location id equals the
	 * promo id, and the store name is the organisation plus " store".
	 */
	private static Promo promo(int id, int category, String created, String org, String logo) {
		Promo promo = new Promo();
		promo.setPromoID(id);
		promo.setPromoCategoryID(category);
		promo.setPromoDesc(org + " offer");
		promo.setOrganisationName(org);
		promo.setOrganisationLogo(logo);
		promo.setPromoAsNew(1);
		promo.setCreationDate(created);
		Location location = new Location();
		location.setLocationID(id);
		location.setLatitude("28.6315");
		location.setLongitude("77.2167");
		location.setStoreName(org + " store");
		promo.getPromoLocations().add(location);
		return promo;
	}

	/**
	 * Stores promo 101 with a past date and 102 dated today, then marks 101 read. The list
	 * therefore shows 102 first, under Today with the unread marker, and 101 below it without the
	 * marker.
	 */
	private void storePromos() {
		ArrayList<Promo> promos = new ArrayList<Promo>();
		promos.add(promo(101, 1, "2025-01-01", "Spice Route", "/images/food.png"));
		promos.add(promo(102, 8, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "thread Street", ""));
		PromoDAO dao = new PromoDAO(app);
		// "1" is the status addPromo returns on success.
		assertEquals("1", dao.addPromo(promos).getStatus().toString());
		dao.markNotificationAsRead(101);
	}

	private static ViewGroup rows(NotificationActivity screen) {
		// The view with id my_recycler_view holds a view group as its first child. The tests take
		// the rows as that group's children, by position.
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.my_recycler_view)).getChildAt(0);
	}

	@Test
	public void listShowsPromosNewestFirstAndOpensTheirDeals() throws Exception {
		storeLocation();
		storePromos();
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, new Intent("other")).setup().get();
		// Newest first: row 0 is promo 102 and row 1 is promo 101.
		View today = rows(screen).getChildAt(0), older = rows(screen).getChildAt(1);
		assertEquals("Today", text(today.findViewById(R.id.notificationSectionName)));
		// The initial is the first letter of the organisation name, upper-cased: "thread Street"
		// shows "T".
		assertEquals("T", text(today.findViewById(R.id.organizationNameInitial)));
		assertEquals(View.VISIBLE, today.findViewById(R.id.imgvw_readUnread).getVisibility());
		// The colour bar takes its colour from the promo's category, here notify_category_8 for
		// category 8.
		assertEquals(app.getResources().getColor(R.color.notify_category_8),
				((ColorDrawable) today.findViewById(R.id.imgvw_catagory_color).getBackground()).getColor());
		// A date other than today is written as the month name, a comma, the day and then the
		// year.
		assertEquals("January, 01 2025", text(older.findViewById(R.id.notificationSectionName)));
		assertEquals(View.GONE, older.findViewById(R.id.imgvw_readUnread).getVisibility());
		assertEquals(app.getResources().getColor(R.color.notify_category_1),
				((ColorDrawable) older.findViewById(R.id.imgvw_catagory_color).getBackground()).getColor());

		// Opening a row starts DealDetailActivity with a Deal built from the promo and its store,
		// and marks the promo read.
		today.findViewById(R.id.recyclerItemLayout).performClick();
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(DealDetailActivity.class.getName(), detail.getComponent().getClassName());
		Deal deal = detail.getParcelableExtra("Deal");
		assertEquals(102, deal.getDealId());
		assertEquals("thread Street", deal.getDealLocation().getBrandName());
		assertEquals(28.6315, deal.getDealLocation().getLatitude(), 1e-6);
		// Both stored promos are now read, so the first promo that PromoDAO returns has isNewPromo
		// 0.
		assertEquals(0, new PromoDAO(app).getPromos(-1).get(0).isNewPromo());

		// Shortcuts: the preferences row and the side panel.
		screen.findViewById(R.id.perference).performClick();
		assertEquals(PreferenceActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		((ViewGroup) screen.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		assertTrue(((SlideHolder) screen.findViewById(R.id.slideHolder)).isOpened());
	}

	@Test
	public void rowsBoundAgainKeepTheHeaderOnTheFirstRowOfADate() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Two promos on the same day, so only the first row should carry the date header.
		NotificationRecyclerAdapter adapter = new NotificationRecyclerAdapter(new ArrayList<Promo>(Arrays.asList(
				promo(101, 1, today, "Spice Route", ""), promo(102, 8, today, "thread Street", ""))), null);
		RecyclerView list = new RecyclerView(app, null);
		list.setAdapter(adapter);
		// notifyDataSetChanged binds the rows a second time, and the header must still be on row 0
		// only.
		adapter.notifyDataSetChanged();
		ViewGroup rows = (ViewGroup) list.getChildAt(0);
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.notificationSectionName).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.notificationSectionName).getVisibility());
	}

	@Test
	public void withNoStoredLocationTheDealKeepsNoCoordinates() throws Exception {
		// No storeLocation here, so the deal opened from a promo gets latitude 0.0 instead of its
		// store's coordinates.
		storePromos();
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, new Intent("other")).setup().get();
		// Row 1 is the older promo, 101.
		rows(screen).getChildAt(1).findViewById(R.id.recyclerItemLayout).performClick();
		Deal deal = shadowOf(screen).getNextStartedActivity().getParcelableExtra("Deal");
		assertEquals(101, deal.getDealId());
		assertEquals(0.0, deal.getDealLocation().getLatitude(), 0);
		// The location image is the organisation logo with SERVER_IP prefixed.
		assertEquals(DealsLocatorSettings.SERVER_IP + "/images/food.png", deal.getDealLocation().getLocationImageUrl());
	}

	@Test
	public void fromThePushAPromoOpensAtItsNearestStoreOrWithoutOne() throws Exception {
		storeLocation();
		Promo nearSecond = promo(103, 1, "2025-01-02", "Spice Route", "");
		Location far = new Location();
		far.setLatitude("19.0760");
		far.setLongitude("72.8777");
		// The far store is inserted ahead of the near one. The deal must still take the store
		// nearest the stored location, at latitude 28.6315.
		nearSecond.getPromoLocations().add(0, far);
		Promo noStore = promo(104, 1, "2025-01-01", "Quiet Shop", "");
		// A promo with no stores must still open, with the organisation name as the brand.
		noStore.getPromoLocations().clear();
		ArrayList<Promo> promos = new ArrayList<Promo>();
		promos.add(nearSecond);
		promos.add(noStore);
		new PromoDAO(app).addPromo(promos);
		// Built with no intent, as when the screen is opened from the push.
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		rows(screen).getChildAt(0).findViewById(R.id.recyclerItemLayout).performClick();
		Deal deal = shadowOf(screen).getNextStartedActivity().getParcelableExtra("Deal");
		assertEquals(28.6315, deal.getDealLocation().getLatitude(), 1e-6);
		rows(screen).getChildAt(1).findViewById(R.id.recyclerItemLayout).performClick();
		deal = shadowOf(screen).getNextStartedActivity().getParcelableExtra("Deal");
		assertEquals("Quiet Shop", deal.getDealLocation().getBrandName());
	}

	@Test
	public void anEmptyListOffersToFollowMerchantsAndBackGoesHome() {
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_empty).getVisibility());
		// With no promos, the empty view shows and the recycler is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.my_recycler_view).getVisibility());
		screen.findViewById(R.id.button_follow).performClick();
		assertEquals(ManageSubscribedMerchants.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onBackPressed();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeViewActivity.class.getName(), home.getComponent().getClassName());
		// Back goes to HomeViewActivity with the action "fromnotification".
		assertEquals("fromnotification", home.getAction());
	}

	private static ViewGroup list(ManageSubscribedMerchants screen, int id) {
		// Returns null until the recycler has children, which is why the waitFor conditions check
		// for null first.
		return (ViewGroup) ((ViewGroup) screen.findViewById(id)).getChildAt(0);
	}

	/**
	 * Scans the subscriptions stored locally for the address set in startServer, and returns null
	 * when no row has the given org code.
	 */
	private static SubscribedMerchant local(String orgCode) {
		for (SubscribedMerchant m : new SubscribedMerchantsLocalDAOImpl(RuntimeEnvironment.getApplication())
				.getSubscribedMerchants("asha@example.com", -1)) {
			if (m.getOrgCode().equals(orgCode)) {
				return m;
			}
		}
		return null;
	}

	private void followGadgetHubFromSearch(ManageSubscribedMerchants screen) throws Exception {
		followFromSearch(screen, "gadget", "Gadget Hub");
	}

	/**
	 * Types the query, runs the search, waits for exactly one result and checks its name. It then
	 * taps the result's imgvw_unSubscribe icon, which follows the merchant, and checks the toast
	 * that follows.
	 */
	private void followFromSearch(ManageSubscribedMerchants screen, String query, String name) throws Exception {
		((EditText) screen.findViewById(R.id.manage_merchantSearch_box)).setText(query);
		screen.findViewById(R.id.manage_merchantSearch_button).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.searchlist_layout).getVisibility());
		waitFor(() -> list(screen, R.id.search_recycler_list) != null && list(screen, R.id.search_recycler_list).getChildCount() == 1);
		View found = list(screen, R.id.search_recycler_list).getChildAt(0);
		assertEquals(name, text(found.findViewById(R.id.info_text)));
		found.findViewById(R.id.imgvw_unSubscribe).performClick();
		assertEquals(app.getString(R.string.manageSubscriptionToastUnSubscribeMessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMerchantFollowedFromSearchOnAnEmptyListShowsAtOnce() throws Exception {
		// With no followers on the server, the screen opens on its empty view.
		BackendServer.store().table("followers").clear();
		ManageSubscribedMerchants screen = Robolectric.buildActivity(ManageSubscribedMerchants.class).setup().get();
		followGadgetHubFromSearch(screen);
		// Following from search must hide the empty view and add the merchant's row at once.
		assertEquals(View.GONE, screen.findViewById(R.id.empty_recycle).getVisibility());
		assertEquals("Gadget Hub", text(list(screen, R.id.recycler_list).getChildAt(0).findViewById(R.id.info_text)));
	}

	@Test
	public void aStoredMerchantFollowedAgainFromSearchShowsFollowedInTheList() throws Exception {
		ManageSubscribedMerchants screen = Robolectric.buildActivity(ManageSubscribedMerchants.class).setup().get();
		waitFor(() -> list(screen, R.id.recycler_list) != null && list(screen, R.id.recycler_list).getChildCount() == 1);
		// Tapping imgvw_subscribe unfollows Spice Route. Following it again from search and
		// pressing back must show the followed icon on its row.
		list(screen, R.id.recycler_list).getChildAt(0).findViewById(R.id.imgvw_subscribe).performClick();
		followFromSearch(screen, "spice", "Spice Route");
		screen.onBackPressed();
		assertEquals(View.VISIBLE, list(screen, R.id.recycler_list).getChildAt(0).findViewById(R.id.imgvw_subscribe).getVisibility());
	}

	@Test
	public void searchStillWorksAfterBackCancelsTheListLoad() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		BackendServer.Handler[] load = new BackendServer.Handler[1];
		// register returns the handler it replaces. The wrapper waits on the latch and then calls
		// that previous handler, and finally puts it back.
		load[0] = BackendServer.register("getSubscribedMerchants", r -> {
			hold.await();
			return load[0].handle(r);
		});
		try {
			ManageSubscribedMerchants screen = Robolectric.buildActivity(ManageSubscribedMerchants.class).setup().get();
			((EditText) screen.findViewById(R.id.manage_merchantSearch_box)).setText("gadget");
			screen.findViewById(R.id.manage_merchantSearch_button).performClick();
			// Back is pressed while the list load is still held. The latch is then released, and a
			// search afterwards must still find and follow Gadget Hub.
			screen.onBackPressed();
			hold.countDown();
			followGadgetHubFromSearch(screen);
		} finally {
			BackendServer.register("getSubscribedMerchants", load[0]);
		}
	}

	@Test
	public void subscriptionsAreToggledSearchedAndSentToTheServer() throws Exception {
		ManageSubscribedMerchants screen = Robolectric.buildActivity(ManageSubscribedMerchants.class).setup().get();
		waitFor(() -> list(screen, R.id.recycler_list) != null && list(screen, R.id.recycler_list).getChildCount() == 1);
		View spice = list(screen, R.id.recycler_list).getChildAt(0);
		assertEquals("Spice Route", text(spice.findViewById(R.id.info_text)));
		assertEquals(View.VISIBLE, spice.findViewById(R.id.imgvw_subscribe).getVisibility());

		// Tapping the visible imgvw_subscribe unfollows: the other icon shows, the subscribe toast
		// appears, and the local status becomes 0.
		spice.findViewById(R.id.imgvw_subscribe).performClick();
		assertEquals(View.VISIBLE, spice.findViewById(R.id.imgvw_unSubscribe).getVisibility());
		assertEquals(app.getString(R.string.manageSubscriptionToastSubscribeMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(0, local("ORG1").getStatus());

		followGadgetHubFromSearch(screen);
		// Gadget Hub, followed from search, is stored locally as ORG7 with status 1.
		assertEquals(1, local("ORG7").getStatus());

		// The next start of the screen hands the pending changes to the sync service.
		shadowOf(app).clearStartedServices();
		// A fresh start of the screen starts SubscribeMerchantService. The test builds that
		// service and runs one start command by hand, then waits until no local row is left
		// unsynced.
		Robolectric.buildActivity(ManageSubscribedMerchants.class).setup();
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SubscribeMerchantService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(SubscribeMerchantService.class, sync).create().startCommand(0, 1);
		waitFor(() -> new SubscribedMerchantsLocalDAOImpl(app).getNonSyncedMerchants().isEmpty());
		JSONObject spiceFollower = null, gadgetFollower = null;
		// Server side: Spice Route, merchant 1, must now have status 0, and Gadget Hub, merchant
		// 7, a follower record with status 1.
		for (JSONObject f : BackendServer.store().table("followers")) {
			if (f.getInt("merchantId") == 1) spiceFollower = f;
			if (f.getInt("merchantId") == 7) gadgetFollower = f;
		}
		assertEquals(0, spiceFollower.getInt("status"));
		assertNotNull(gadgetFollower);
		assertEquals(1, gadgetFollower.getInt("status"));
	}

	@Test
	public void firstLaunchRegistersForPushAndTellsTheServer() throws Exception {
		// The registration id starts empty, so create() on HomeViewActivity must request one.
		assertEquals("", UserPreferences.getGCMRegistrationID(app));
		Robolectric.buildActivity(HomeViewActivity.class).create();
		waitFor(() -> !UserPreferences.getGCMRegistrationID(app).isEmpty());
		String id = UserPreferences.getGCMRegistrationID(app);
		waitFor(() -> {
			// Iterates the devices table while holding the store's monitor, because the server
			// side may add devices during the loop.
			synchronized (BackendServer.store()) {
				for (JSONObject device : BackendServer.store().table("devices")) {
					if (id.equals(device.optString("registrationId"))) return true;
				}
			}
			return false;
		});
		assertFalse(id.isEmpty());
	}
}
