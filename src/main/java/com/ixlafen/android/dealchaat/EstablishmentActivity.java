/*
 * Shows one place taken from a DealLocation parcelable: its name, address, logo, a static map
 * image and two tabs for its deals and reviews. onCreate reads the location and the intent action,
 * then initActivity binds views and action bar buttons and calls setListingDetails.
 * setListingDetails builds a DealFragment and a ReviewFragment, starts MapImageLoadingTask and
 * puts one fragment into the shared container. Tab clicks swap that fragment, and the fragments
 * report totals through callbacks that update the count labels. After AddReview returns OK,
 * onActivityResult raises a flag that onResume reads to rebuild the review list.
 */
package com.ixlafen.android.dealchaat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.ImageLoader;
import com.ixlafen.android.dealchaat.fragments.DealFragment;
import com.ixlafen.android.dealchaat.fragments.ReviewFragment;
import com.ixlafen.android.dealchaat.fragments.SidePanelFragment;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.Review;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class EstablishmentActivity extends FragmentActivity implements
		View.OnClickListener {

	TextView dealName, dealAdd;
	ImageView dealImage;
	TextView dealCount, reviewCount;
	RelativeLayout dealLayout, reviewLayout;
	ArrayList<Deal> deal = null;
	ImageView mapView = null;
	ProgressBar progressMap;
	String url = null;
	private ImageLoader imageLoader;
	/**
	 * Replaced in onCreate by the launching intent's action; "location" opens on the reviews tab,
	 * any other value on the deals tab.
	 */
	private String action = "deal";
	private ActionBar mActionBar = null;
	private Category mSelectedCategory = null;
	public ArrayList<Deal> deals = null;
	int dealOffset = 0;
	int reviewOffset = 0;
	String phoneNumber = null;
	int reviewCounts = 0;
	int dealCounts = 0;
	int displayWidth = 0;
	Context mContext;
	/**
	 * Set by onActivityResult after a review is added, then read and cleared by onResume, which
	 * Android calls after onActivityResult when this screen comes back to the front.
	 */
	boolean isActivityResult = false;
	ReviewFragment reviewFragmnt = null;
	ReviewFragment.ReviewCallback reviewCallBack = null;
	DealFragment dealFragment = null;
	/**
	 * Started once in setListingDetails and cancelled in onDestroy, so onDestroy relies on
	 * setListingDetails having run from onCreate.
	 */
	MapImageLoadingTask mapImageTask = null;
	View separator = null;
	View topLine = null;

	Facade facade;
	DealLocation mDealLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.establishment_list_exp);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		action = getIntent().getAction();
		// The launching intent must carry extras holding a "DealLocation" parcelable; everything
		// after this dereferences mDealLocation.
		mDealLocation = (DealLocation) extras.getParcelable("DealLocation");

		Log.i("EstablishmentActivity", mDealLocation.getLocationId() + "");

		initActivity();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A map image still loading is dropped with the screen, so the task does not hold it.
		mapImageTask.cancel(true);
	}

	/**
	 * Open Add Review Activity
	 */
	private void openReviewActivity() {
		Intent reviewIntent = new Intent(mContext, AddReview.class);
		reviewIntent.putExtra("DealLocation", mDealLocation);
		reviewIntent.putExtra(AddReview.ENTITY_TYPE, 1);
		// The request code is what onActivityResult matches to tell a finished review apart from
		// other results.
		startActivityForResult(reviewIntent, AddReview.ADD_REVIEW_REQUESTCODE);
	}

	/**
	 * Init Activity
	 */
	private void initActivity() {
		facade = new Facade(mContext);
		imageLoader = new ImageLoader(this);

		dealName = (TextView) findViewById(R.id.dealname);
		dealAdd = (TextView) findViewById(R.id.dealaddress);
		dealImage = (ImageView) findViewById(R.id.brand_logo_iv);

		dealCount = (TextView) findViewById(R.id.dealcount_txt);
		reviewCount = (TextView) findViewById(R.id.reviewcount_txt);

		dealLayout = (RelativeLayout) findViewById(R.id.l1);
		dealLayout.setOnClickListener(this);

		reviewLayout = (RelativeLayout) findViewById(R.id.r1);
		reviewLayout.setOnClickListener(this);

		mapView = (ImageView) findViewById(R.id.mapImage);

		mapView.setOnClickListener(this);
		progressMap = (ProgressBar) findViewById(R.id.progressmap);

		mSelectedCategory = facade.getPrefrredCategory();

		mActionBar = (ActionBar) findViewById(R.id.mainactionbar);

		// Action bar buttons appear in the order they are added: review and directions here, then
		// the optional call button and the side panel toggle from setListingDetails.
		mActionBar.addAction(addReviewPanel());
		mActionBar.addAction(addDirectionPanel());
		mActionBar.setHomeLogo(getCategoryMarker(mDealLocation.getCategory()
				.getCategoryId()));

		separator = findViewById(R.id.vw_estab_separator);

		// Show back button
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setonBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Current Display Width
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();

		// Called last because it needs the action bar built above and displayWidth for the size of
		// the static map request.
		setListingDetails();
	}

	/**
	 * Act on result of add review activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AddReview.ADD_REVIEW_REQUESTCODE
				&& resultCode == RESULT_OK) {
			// The fragment swap is left to onResume; here only the flag is raised, and any other
			// request code or a cancelled review leaves the current tab as it is.
			isActivityResult = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isActivityResult) {
			dealLayout.setBackgroundResource(R.drawable.exploretablselected);
			reviewLayout.setBackgroundResource(R.drawable.reviewstabselected);
			// A new ReviewFragment is built so the list is fetched again and shows the new review.
			// It gets the same callback, so the review count label is updated.
			reviewFragmnt = new ReviewFragment(mDealLocation);
			reviewFragmnt.setReviewCallBack(reviewCallBack);
			loadReviewListFragment();
			// Cleared so later resumes, such as returning from the map, keep whatever tab is
			// shown.
			isActivityResult = false;
		}
	}

	/**
	 * Set deal details onto the display area
	 */
	private void setListingDetails() {
		// The call button is added only when the first contact number is non-null and non-empty;
		// makeCall repeats the same check before dialling.
		if (mDealLocation.getContactNumber1() != null
				&& !mDealLocation.getContactNumber1().equals("")
				&& mDealLocation.getContactNumber1().length() >= 0) {
			mActionBar.addAction(addCallPanel());
		}

		reviewFragmnt = new ReviewFragment(mDealLocation);
		reviewFragmnt.setReviewCallBack(reviewCallBack = new ReviewFragment.ReviewCallback() {

			@Override
			public void reviewLoaded(ArrayList<Review> reviews, int totalReviews) {
				// Each time the fragment reports, the label becomes the reported total in
				// brackets, e.g. 12 reviews show as "(12)", replacing the count set from
				// mDealLocation below.
				reviewCount.setText(String.valueOf("(" + totalReviews + ")"));
			}
		});

		dealFragment = new DealFragment(mDealLocation.getLocationId());
		dealFragment.setDealCallBack(new DealFragment.DealCallback() {

			@Override
			public void dealsLoaded(int totalDeals) {
				dealCount.setText(String.valueOf("(" + totalDeals + ")"));
			}
		});
		mActionBar.addAction(toggleSidePanel());

		// The title prefers the location name, then the brand name, then empty text; the name is
		// trimmed before newlines are removed, so " Cafe\nOne " becomes "CafeOne".
		if (mDealLocation.getLocationName() != null
				&& !mDealLocation.getLocationName().equals("")) {
			String brandLocName = mDealLocation.getLocationName().trim()
					.replaceAll("\n", "");
			dealName.setText(brandLocName);
		} else {
			if (mDealLocation.getBrandName() != null) {
				String brandLocName = mDealLocation.getBrandName().trim()
						.replaceAll("\n", "");
				dealName.setText(brandLocName);

			} else {
				dealName.setText("");
			}
		}

		// The logo view is shown only for a non-empty image URL, and ImageLoader fills it;
		// otherwise it is removed from the layout with GONE.
		if (mDealLocation.getLocationImageUrl() != null
				&& !mDealLocation.getLocationImageUrl().equals("")) {
			Log.e("in_estab_url iss",
					"in_estab_location_image_url_is: "
							+ mDealLocation.getLocationImageUrl());

			imageLoader.DisplayImage(mDealLocation.getLocationImageUrl(),
					dealImage, false);
			dealImage.setVisibility(View.VISIBLE);
		} else {
			dealImage.setVisibility(View.GONE);
		}

		// Newlines and tabs are stripped from the address; the locality is used only when the
		// address is null, so an empty address still shows as empty.
		String dealLocAdd = mDealLocation.getLocationAddress();
		if (dealLocAdd != null) {
			dealLocAdd = dealLocAdd.replaceAll("\n", "");
			dealLocAdd = dealLocAdd.replaceAll("\t", "");
			dealAdd.setText(dealLocAdd);

		} else {
			dealAdd.setText(mDealLocation.getLocality());
		}

		// Static map request centred on the location with a marker at the same point, zoom 12, and
		// a strip as wide as the display and 80 high, e.g. a 480 wide screen asks for size=480x80.
		url = DealsLocatorSettings.SERVER_IP + "/maps/api/staticmap?center="
				+ mDealLocation.getLatitude()
				+ ","
				+ mDealLocation.getLongitude()
				+ "&markers=+"
				+ mDealLocation.getLatitude()
				+ ","
				+ mDealLocation.getLongitude()
				+ "&zoom=12&size="
				+ displayWidth
				+ "x80&sensor=false";

		// The download runs off the UI thread; the map view stays empty with a spinner until
		// onPostExecute.
		mapImageTask = new MapImageLoadingTask();
		mapImageTask.execute(url);

		// Initial counts come from the location object and show at once; the fragment callbacks
		// overwrite them once their lists load.
		reviewCounts = mDealLocation.getReviewCounts();
		dealCounts = mDealLocation.getDealCounts();
		reviewCount.setText(String.valueOf("(" + reviewCounts + ")"));
		dealCount.setText(String.valueOf("(" + dealCounts + ")"));
		dealLayout.setVisibility(View.VISIBLE);
		reviewLayout.setVisibility(View.VISIBLE);

		// Only the "location" action opens on reviews, with both tabs restyled as on a review tab
		// click; any other action opens deals with the layout's own backgrounds.
		if (action.equals("location")) {
			dealLayout.setBackgroundResource(R.drawable.exploretablselected);
			reviewLayout.setBackgroundResource(R.drawable.reviewstabselected);
			loadReviewListFragment();
		} else {
			loadDealListFragment();
		}
	}

	/**
	 * Load deals for the location
	 */
	private void loadDealListFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Both fragments go into the same container, so replace shows exactly one list; the same
		// DealFragment instance is reused on each switch.
		fragmentTransaction.replace(R.id.dealfragment, dealFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Load reviews for the location
	 */
	private void loadReviewListFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.dealfragment, reviewFragmnt);
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.l1:
			// Each tab click sets both backgrounds, so the two tabs always show a matching pair of
			// drawables.
			dealLayout.setBackgroundResource(R.drawable.exploretabunselected);
			reviewLayout.setBackgroundResource(R.drawable.reviewstabunselected);
			loadDealListFragment();

			break;
		case R.id.r1:
			dealLayout.setBackgroundResource(R.drawable.exploretablselected);
			reviewLayout.setBackgroundResource(R.drawable.reviewstabselected);
			loadReviewListFragment();

			break;
		case R.id.mapImage:

			gotoMap();
			break;

		default:
			break;
		}
	}

	/**
	 * go to google map
	 */
	private void gotoMap() {
		Intent listMapIntent = new Intent(mContext, MapViewActivity.class);
		// REORDER_TO_FRONT brings an existing MapViewActivity in the task forward instead of
		// stacking a second one.
		listMapIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		listMapIntent.setAction("locateLocation");

		listMapIntent.putExtra("DealLocation", mDealLocation);
		mContext.startActivity(listMapIntent);
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

	}

	/**
	 * Make call for the location
	 */
	private void makeCall() {
		String phoneNumber = mDealLocation.getContactNumber1();
		if (phoneNumber != null) {
			if (phoneNumber.length() >= 0 && !phoneNumber.equals("")) {

				// ACTION_CALL places the call straight away instead of opening the dialler, which
				// Android allows only with the call phone permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNumber));
				startActivity(callIntent);
			}
		}
	}

	/**
	 * Get direction location co-ordinates to the location
	 */
	private void getDirection() {
		// Source is the preferred location kept by Facade and destination is this place, each as
		// "lat,lng", so the URL reads like maps?saddr=lat,lng&daddr=lat,lng; ACTION_VIEW lets
		// whichever app handles the link open it.
		Location loc = facade.getPrefrredLocation(mContext);
		String source = String.valueOf(loc.getLatitude()) + ","
				+ String.valueOf(loc.getLongitude());
		try {
			String destination = mDealLocation.getLatitude() + ","
					+ mDealLocation.getLongitude();
			String url = "http://maps.google.com/maps?saddr=" + source
					+ "&daddr=" + destination;
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			// Failures inside the try, such as no app able to open the link, are logged through
			// Facade rather than thrown.
			facade.logError("EstablishmentActivity", "getDirection",
					e.getMessage());
		}
	}

	// Async task for Downloading Map
	public class MapImageLoadingTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the spinner is visible for the whole
			// download.
			progressMap.setVisibility(View.VISIBLE);

		}

		@Override
		protected Bitmap doInBackground(String... stringURL) {
			Bitmap bmp = null;
			HttpURLConnection conn = null;

			try {
				URL url = new URL(stringURL[0]);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// decodeStream gives null when the bytes are not an image; any exception leaves
				// bmp null too, so the task can deliver null.
				bmp = BitmapFactory.decodeStream(is, null, options);
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection is released on success and on error alike.
				if (conn != null) {
					conn.disconnect();
				}
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; a null result hides the spinner and leaves the map view
			// without an image.
			progressMap.setVisibility(View.GONE);
			mapView.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}

	/**
	 * Set category related marker locations
	 * 
	 * @param catId
	 */
	private int getCategoryMarker(int catId) {

		// Stays 0 for any category id without a case below, and that 0 is what setHomeLogo then
		// receives.
		int markerId = 0;
		switch (catId) {
			case 0:
				markerId = R.drawable.brand_restaurant;
				break;
			case 1:
				markerId = R.drawable.brand_fashion;
				break;
			case 2:
				markerId = R.drawable.brand_electronics;
				break;
			case 3:
				markerId = R.drawable.brand_sports;
				break;
			case 4:
				markerId = R.drawable.brand_alcohliic;
				break;
			case 5:
				markerId = R.drawable.brand_beauty;
				break;
			case 6:
				markerId = R.drawable.brand_bakery;
				break;
			case 7:
				markerId = R.drawable.brand_garments;
				break;
			case 8:
				markerId = R.drawable.brand_sweets;
				break;
		}
		return markerId;
	}

	/**
	 * Add slider for "more" options of user
	 */
	private ActionBar.Action toggleSidePanel() {
		ActionBar.Action sidePanelAction = new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				try {
					// The SlideHolder is looked up on each tap, and any failure is logged through
					// Facade instead of reaching the action bar.
					final SlideHolder mEstdSlideHolder = (SlideHolder) EstablishmentActivity.this
							.findViewById(R.id.slideHolder);
					mEstdSlideHolder.toggle();
				} catch (Exception e) {
					facade.logError("EstablishmentActivity",
							"Action:toggleSidePanel()", e.getMessage());
				}
			}

			@Override
			public int getDrawable() {
				return R.drawable.side_panelbar;
			}
		};
		return sidePanelAction;
	}

	/**
	 * Action to add review
	 */
	private ActionBar.Action addReviewPanel() {
		ActionBar.Action addReviewAction = new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				try {

					openReviewActivity();
				} catch (Exception e) {
					facade.logError("EstablishmentActivity",
							"Action:addReviewPanel()", e.getMessage());
				}
			}

			@Override
			public int getDrawable() {

				return R.drawable.add_review;
			}
		};
		return addReviewAction;
	}

	/**
	 * Action to get direction to the location
	 */
	private ActionBar.Action addDirectionPanel() {
		ActionBar.Action addDirectionAction = new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				try {
					getDirection();

				} catch (Exception e) {
					facade.logError("EstablishmentActivity",
							"Action:addDirectionPanel()", e.getMessage());
				}
			}

			@Override
			public int getDrawable() {

				return R.drawable.get_diection_selector;
			}
		};
		return addDirectionAction;
	}

	/**
	 * Actionbar call Action
	 */
	private ActionBar.Action addCallPanel() {
		ActionBar.Action addCallAction = new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				try {
					// makeCall does nothing when the number is null or empty; errors from starting
					// the call are logged here.
					makeCall();

				} catch (Exception e) {
					facade.logError("EstablishmentActivity",
							"Action:addCallPanel()", e.getMessage());
				}

			}

			@Override
			public int getDrawable() {

				return R.drawable.call_selector;
			}
		};
		return addCallAction;
	}

	// ----------For Menu ---------------//
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch: a login or logout item chosen by current login state,
		// then the items from estdmenu.
		menu.clear();
		if (SocializeUtils.isUserLoggedIn(mContext))
			menu.add(getResources().getString(R.string.action_logout));
		else
			menu.add(getResources().getString(R.string.action_login));
		getMenuInflater().inflate(R.menu.estdmenu, menu);
		return true;
	}

	/**
	 * Listener to refresh menu options on invalidate options menu is called
	 */

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each showing of the menu, so the login or logout title follows changes made
		// since onCreateOptionsMenu.
		menu.clear();
		if (SocializeUtils.isUserLoggedIn(mContext))
			menu.add(getResources().getString(R.string.action_logout));
		else
			menu.add(getResources().getString(R.string.action_login));
		getMenuInflater().inflate(R.menu.estdmenu, menu);
		return true;
	}

	/**
	 * Actions on menu item click
	 * 
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean status = true;
		// Direction and share are matched by id; the login and logout items were added by title
		// only, so they have no id of their own and are matched by their text.
		if (id == R.id.menu_dirction) {
			getDirection();
		} else if (id == R.id.estab_share) {
			SidePanelFragment sidePanelFragment = (SidePanelFragment) getSupportFragmentManager()
					.findFragmentById(R.id.side_fragment);
			sidePanelFragment.shareFunction();
		} else if (item.getTitle().equals(
				getResources().getString(R.string.action_login))) {
			SidePanelFragment sidePanelFragment = (SidePanelFragment) getSupportFragmentManager()
					.findFragmentById(R.id.side_fragment);
			sidePanelFragment.triggerLogin();
		} else if (item.getTitle().equals(
				getResources().getString(R.string.action_logout))) {
			SidePanelFragment sidePanelFragment = (SidePanelFragment) getSupportFragmentManager()
					.findFragmentById(R.id.side_fragment);
			sidePanelFragment.triggerLogout();
		} else {
			status = super.onOptionsItemSelected(item);
		}
		return status;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open side panel; only when it is already closed does it run the
		// default back, which finishes this screen.
		final SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		if (mSlideHolder.isOpened()) {
			mSlideHolder.close();
		} else {
			super.onBackPressed();
		}
	}
}
