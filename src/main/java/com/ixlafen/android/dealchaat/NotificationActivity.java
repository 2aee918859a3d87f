/*
 * Lists the promo notifications stored on the device and, when one is tapped, turns it into a Deal
 * and opens DealDetailActivity. onCreate sets currentSource before initActivity runs, because
 * initActivity may overwrite it with the saved user location and getDistance always reads it.
 * initActivity loads mPromos from PromoDAO and builds the tap listener; onResume then shows either
 * the list or the empty state, using that list and listener. A tap marks the promo read, and
 * showDealDetail measures each promo location from currentSource to pick the nearest one. Network
 * and location dialogs either send the user to system settings or finish the activity.
 */
package com.ixlafen.android.dealchaat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.MyLocation;
import com.ixlafen.android.dealchaat.components.NotifyNotificationItemListener;
import com.ixlafen.android.dealchaat.components.SpaceItemDecoration;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.PromoDAO;
import com.ixlafen.android.dealchaat.fragments.SidePanelFragment;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.Promo;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.ixlafen.android.dealchaat.utilities.Utils;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.NotificationRecyclerAdapter;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import java.util.ArrayList;

/**
 * Lists locally stored promo notifications and opens the matching deal when one is tapped.
 * Distances are measured from currentSource, which starts as an empty location and is refilled
 * from the saved user location when one is stored.
 */
public class NotificationActivity extends FragmentActivity{

	private ActionBar mActionBar;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter<?> mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Loaded once in initActivity; onResume builds a new adapter over this same list and does not
	 * query PromoDAO again.
	 */
	private ArrayList<Promo> mPromos;
	private PromoDAO mPromoDAO;	
	private SidePanelFragment sidePanelFragment;
	private SlideHolder mSlideHolder;
	private RelativeLayout mPerference;
    /**
     * Origin for every distance that getDistance returns. updateCurrentocation changes its
     * coordinates in place, so later taps measure from the new position.
     */
    Location currentSource;
    private Context mContext;
    /**
     * Created in initActivity and handed to each adapter built in onResume, so initActivity has to
     * run first.
     */
    private NotifyNotificationItemListener mNotifyNotificationItemListener;
    /**
     * Shown just before updateCurrentocation and hidden in gotLocation, but only when a non-null
     * location arrives.
     */
    protected ProgressDialog progressDialog;
    private String mAction;
    private RelativeLayout notificationEmpty;
    private TextView mButtonFollow;
    private Facade facade = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		mContext = this;
		// A null action makes back navigation start HomeViewActivity.
		mAction = getIntent().getAction();
		
		notificationEmpty = (RelativeLayout) findViewById(R.id.notification_empty);
		mButtonFollow = (TextView) findViewById(R.id.button_follow);
		
		// Used to log errors from goToDealDetails and the side-panel toggle, so it is set before
		// initActivity creates the action.
		facade = new Facade(mContext);		
		
		// Must be non-null before initActivity, because getDistance calls distanceTo on it. A new
		// Location starts at latitude 0, longitude 0.
		currentSource = new Location("source");
		initActivity();
	}
	
	@Override
	public void onBackPressed() {
	    // super.onBackPressed finishes this activity first; HomeViewActivity is then started only
	    // when the launching intent had no action.
	    super.onBackPressed();
	    
	    if (mAction == null) {
	    	
		    Intent intent = new Intent();
			intent.setClass(mContext, HomeViewActivity.class);
			// The action is set so HomeViewActivity can tell that it was started from this screen.
			intent.setAction("fromnotification");
			startActivity(intent);
	    }
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// The adapter is rebuilt on every resume, including the first one after onCreate, so the
		// list is shown whenever mPromos holds at least one promo.
		if ( (mPromos != null) &&  (mPromos.size() > 0) ) {
			
			mRecyclerView.setVisibility(View.VISIBLE);
			notificationEmpty.setVisibility(View.GONE);
			mAdapter = new NotificationRecyclerAdapter(mPromos, mNotifyNotificationItemListener );		
			mRecyclerView.setAdapter(mAdapter);
		}
		else {
			
			mRecyclerView.setVisibility(View.GONE);
			notificationEmpty.setVisibility(View.VISIBLE);
			
			// The follow button is wired only while the empty state is showing.
			mButtonFollow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent i = new Intent(NotificationActivity.this, ManageSubscribedMerchants.class);
					startActivity(i);
				}
			});
		}
	}

	private void initActivity() {
		
		mSlideHolder=(SlideHolder) findViewById(R.id.slideHolder);
		// Disabled here, so the panel opens only through the action added by toggleSidePanel.
		mSlideHolder.setEnabled(false);
		sidePanelFragment=(SidePanelFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_panel);		
		// Any side-panel action, whatever its name, just closes this screen.
		sidePanelFragment.setActionListner(new SidePanelFragment.ActionListner() {
			
			@Override
			public void notifyAction(String action) {
				finish();
			}
		});
		
		// A missing network only raises the dialog; loading carries on, since the promos are read
		// from local storage.
		if (!Utils.isNetworkAvailable(mContext)) {
			
			networkDialog();
		}
		
		// The saved location is read whatever the action and the network, as it is kept on the
		// device.
		Location currentLocation = null;
		try {
			
			currentLocation = UserPreferences.getLocation(mContext);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// currentLocation is null when no location is stored (or getLocation threw); the
		// origin then stays at 0,0.
		if (currentLocation != null) {
			// Only latitude and longitude are copied into a fresh Location, so the origin carries
			// no other fields of the stored one.
			currentSource = new Location("source");
			currentSource.setLatitude(currentLocation.getLatitude());
			currentSource.setLongitude(currentLocation.getLongitude());
		}
		
		mActionBar=(ActionBar) findViewById(R.id.actionBar1);
		mActionBar.setTitleTapArrowVisibility(View.INVISIBLE);
		mActionBar.setHomeLogo(R.drawable.ic_logo_white);
		mActionBar.addAction(toggleSidePanel());
		mActionBar.setCustumHeaderText(R.string.title_notification);
		mActionBar.setonBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPromoDAO = new PromoDAO(mContext);
		// The result is kept for onResume, which decides from its size whether the list or the
		// empty view is shown.
		mPromos = mPromoDAO.getPromos(-1);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		
		mRecyclerView.fling(0, 0);
		
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		// The API 21 and later branch passes 10 to SpaceItemDecoration; older versions pass 2.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			
			mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
		}
		else {
			
			mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
		}
		
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		
		mPerference = (RelativeLayout) findViewById(R.id.perference);
		mPerference.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(), PreferenceActivity.class);
				startActivity(intent);
				
				// The new screen slides in from the right; 0 means this activity gets no exit
				// animation.
				overridePendingTransition(R.anim.slide_in_right, 0);
			}
		});
		
		mNotifyNotificationItemListener = new NotifyNotificationItemListener() {
			
			@Override
			public void onLongPressedListener(Promo _promo, int position) {
			}

			@Override
			public void onClickListener(Promo _promo, int position) {
				
				// mPromoDAO is recreated if it is null, so the read flag can still be written.
				if (mPromoDAO == null) {
					
					mPromoDAO = new PromoDAO(NotificationActivity.this.mContext);
				}
				
				// The promo is marked read before any navigation, so this happens even when no
				// detail screen opens.
				mPromoDAO.markNotificationAsRead(_promo.getPromoID());
				
				if (currentSource == null) {
		    		
					if (Utils.isNetworkAvailable(mContext)) {
						
						progressDialog = ProgressDialog.show(mContext, "Please wait", "Updating location...", true);
			    		updateCurrentocation();
					} else {
						
						networkDialog();
					}
					
				} else {
					
					// A promo ID of -1 is only marked read; no detail screen is opened for it.
					if (_promo.getPromoID() != -1 ) {
						showDealDetail(_promo);						
					}
				}
			}
		} ;
	}
	
	/**
	 * Copies the promo's category, description, ID, likes, end date and images into a new Deal. It
	 * then picks the promo location nearest to currentSource and attaches it as a DealLocation,
	 * zeroing its coordinates when it lies outside the user's radius. Finally it passes the deal
	 * to goToDealDetails.
	 */
	void showDealDetail(Promo _promo) {
		
        Float smallest = null, distance = null;

		int count = 0, smallestindex = 0;
	
		Deal deal = new Deal();
	
		Category promo_category = new Category();		
		promo_category.setCategoryID(_promo.getPromoCategoryID() );
		promo_category.setCategoryName(_promo.getPromoCategory() );
	
		deal.setCategory(promo_category);	
		deal.setDealDescription(_promo.getPromoDesc() );		
		deal.setDealId(_promo.getPromoID() );		
		deal.setLikes(_promo.getNumbersOfLikes() );		
		deal.setDislikes(_promo.getNumbersOfDisLikes() );		
		deal.setEndDate(_promo.getPromoEndDate() );

		// Each stored image path is prefixed with SERVER_IP to form a full URL; a null list leaves
		// every image URL unset.
		if (_promo.getPromoImageUrl() != null ) {
		
			// A non-null image list holds one to three URLs; each one present is set.
			deal.setImageUrl(DealsLocatorSettings.SERVER_IP + _promo.getPromoImageUrl().get(0 ) );			
			if (_promo.getPromoImageUrl().size() > 1 )
			deal.setImageUrl1(DealsLocatorSettings.SERVER_IP + _promo.getPromoImageUrl().get(1 ) );			
			if (_promo.getPromoImageUrl().size() > 2 )
			deal.setImageUrl2(DealsLocatorSettings.SERVER_IP + _promo.getPromoImageUrl().get(2 ) );
		}
	
		if (_promo.getPromoLocations().size() != 0 ) {
		
			// Each distance is added at the same index as its location, which lets smallestindex
			// read back the matching store.
			ArrayList<Float> distances = new ArrayList<Float>();	
			for (count = 0; count < _promo.getPromoLocations().size(); count++ ) {
			
				String promo_lattitude = _promo.getPromoLocations().get(count).getLatitude();
				String promo_longitude = _promo.getPromoLocations().get(count).getLongitude();									
				// Parsed from the stored strings and measured in metres from currentSource.
				Float Distance = getDistance(promo_lattitude, promo_longitude );			
				distances.add(count, Distance );
			}		
			// The lookup below finds the closest location, and the distance checked against the
			// radius is taken from it. Example: 1500 m gives 1.5 km, within the default 2.0.
			smallest = distances.get(0 );
			// The strict less-than keeps the first of equal distances. Example: [800, 300, 300]
			// gives smallest 300 and smallestindex 1.
			for (int i = 0; i < distances.size(); i++ ) {			
				if (distances.get(i) < smallest ) {				
					smallest = distances.get(i );				
					smallestindex = i;
				}
			}
			// distance in kilometres, taken from the closest location
			distance = (float) (smallest / 1000.0);
		}
	
		Float defaultRadius = null;
		try {
		
			// Falls back to 2.0 when no radius is stored. The value is compared in kilometres
			// against distance.
			defaultRadius = UserPreferences.getRadius(mContext, 2.0F );
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
		DealLocation dealLocation = new DealLocation();	
		// The organisation logo path is also prefixed with SERVER_IP.
		dealLocation.setLocationImageUrl(DealsLocatorSettings.SERVER_IP + _promo.getOrganisationLogo() );
		dealLocation.setBrandName(_promo.getOrganisationName() );
		// distance is null when the promo has no locations, and smallestindex 0 then points past
		// an empty list: the deal then gets 0,0 and no store details.
		if (distance != null) {
			_promo.getPromoLocations().get(smallestindex );
			// A store within the radius keeps its parsed coordinates. Otherwise it gets 0,0; for
			// example, 3.2 km against a 2.0 radius gives 0,0.
			if (distance <= defaultRadius ) {	
				dealLocation.setLatitude(Double.valueOf(_promo.getPromoLocations().get(smallestindex ).getLatitude() ) );
				dealLocation.setLongitude(Double.valueOf(_promo.getPromoLocations().get(smallestindex ).getLongitude() ) );
			} else {
			
				dealLocation.setLatitude(0.0 );
				dealLocation.setLongitude(0.0 );
			}
		
			// Store name, address, locality, ID and contact numbers come from the nearest location
			// whether or not it was within the radius.
			dealLocation.setLocality(_promo.getPromoLocations().get(smallestindex).getLocality() );
			dealLocation.setLocationId(_promo.getPromoLocations().get(smallestindex).getLocationID() );
			dealLocation.setLocationAddress(_promo.getPromoLocations().get(smallestindex).getStoreAddress() );
			dealLocation.setLocationName(_promo.getPromoLocations().get(smallestindex).getStoreName() );
			dealLocation.setContactNumber1(_promo.getPromoLocations().get(smallestindex).getContactNumber1() );
			dealLocation.setContactNumber2(_promo.getPromoLocations().get(smallestindex).getContactNumber2() );
		}
		dealLocation.setContactPersonName(_promo.getMerchantFirstName() );
		dealLocation.setCategory(promo_category);
	
		deal.setDealLocation(dealLocation);
	
		goToDealDetails(deal ); 
    }

	
	/**
	 * Sends the deal to DealDetailActivity as the "Deal" extra, with action "deal". Any exception
	 * while starting it is logged through facade rather than thrown.
	 */
	void goToDealDetails(Deal deal) {
		try {
			Intent myIntent = new Intent(mContext, DealDetailActivity.class);
			myIntent.putExtra("Deal", deal);
			myIntent.setAction("deal");
			mContext.startActivity(myIntent);
		} catch (Exception e ) {
		
			facade.logError("NotificationActivity", "showDetails", e.getMessage() );
		}
	}
	
	/**
	 * Builds the action-bar action that opens and closes the side panel, showing side_panel_icon.
	 * The SlideHolder is looked up again on each tap, and failures are logged through facade.
	 */
	private ActionBar.Action toggleSidePanel() {
		ActionBar.Action sidePanelAction=new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				try {
					SlideHolder	mSlideHolder=(SlideHolder) findViewById(R.id.slideHolder);
					mSlideHolder.toggle();
				} catch (Exception e ) {
				
					facade.logError("NotificationActivity", "Action:toggleSidePanel()", e.getMessage() );
				}
			}
			@Override
			public int getDrawable() {

				return R.drawable.side_panel_icon;
			}
		};
		return sidePanelAction;
	}

	/**
	 * Asks MyLocation for a fix and registers callbacks that write the result into currentSource
	 * in place. The location-settings dialog is shown after the request starts, and only when both
	 * the GPS and network providers are off.
	 */
	private void updateCurrentocation() {
   	 
   	 MyLocation my_location=new MyLocation(getApplicationContext());
   	 MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

   			@Override
   			public void gotLocation(Location location) {
   				if( location==null ) {
   					ErrorLogger.logInfo("NotificationActivity", "gotLocation", "Location is null");

   				} else {
   					
   					// currentSource is updated in place rather than replaced, so getDistance sees
   					// the new coordinates straight away.
   					currentSource.setLatitude(location.getLatitude() );
   					currentSource.setLongitude(location.getLongitude() );
			    	
			    	// Reached only with a non-null location; otherwise the progress dialog stays
			    	// on screen.
			    	progressDialog.hide();
   				}
   			}

   			@Override
   			public void gotLocationAddress(Location location, String address) {
   				// This callback only logs; it does not change currentSource.
   				if( location==null || (address==null || address.isEmpty() )) {
   					
   					ErrorLogger.logInfo("NotificationActivity", "gotLocationAddress", "Address is null");
   				
   				} else {
   					facade.logInfo("NotificationActivity", "updateCurrentLocation", "found address: "+address);
   				}
   			}

   			@Override
   			public void locationFailed(ConnectionResult connectionResult) {
   			}

   			@Override
   			public void locationNotAvailable() {
   			}

   			@Override
   			public void locationSuspended(int cause) {
   			}
   		};
   		

   		my_location.initialize(locationResult);
   		if(!isLocationEnable()){
   			locationDialog();// call custom AlertDialog
   		}
   		
}
	
	/**
	 * Opens the system location-source settings screen through its intent action string.
	 */
	public void OpenLocationSetting(){
    	Intent viewIntent =  new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
    	startActivity(viewIntent);
    }
	
	
	
	/**
	 * Returns false only when both the GPS and the network providers are disabled; one enabled
	 * provider is enough for true.
	 */
	public boolean isLocationEnable() {
		boolean status = true;
		LocationManager locationManager;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
				!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){	

			status = false;
		}
		else{
			status =  true;
		}
		return status;
	}
	
	/**
	 * Shows a dialog that cannot be dismissed by tapping outside it. "Turn On Now" opens location
	 * settings, and "Cancel" finishes this activity.
	 */
	protected void locationDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle("Location Error");
    	builder.setMessage(getResources().getString(R.string.locationErrorMeesage));
    	
		builder.setPositiveButton("Turn On Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				OpenLocationSetting();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	/**
	 * Parses both strings with Double.valueOf, so text that is not a number throws
	 * NumberFormatException. Returns the distance in metres from currentSource. Example: a point
	 * 1500 m away returns 1500.0.
	 */
	public Float getDistance(String promo_latitude,String promo_longitude){
		float distance = 0;
		Location desttination = new Location("destination");
		desttination.setLatitude(Double.valueOf(promo_latitude));
		desttination.setLongitude(Double.valueOf(promo_longitude));
		distance = currentSource.distanceTo(desttination);

		return distance;
		
}  
	
	/**
	 * Works like locationDialog: it cannot be dismissed by tapping outside, "Connect Now" opens
	 * wireless settings, and "Cancel" finishes the activity.
	 */
	protected void networkDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle("Connection Error");
    	builder.setMessage(getResources().getString(R.string.networkErrorMeesage));
    	
		builder.setPositiveButton("Connect Now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				openNetworkSettings();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		
		builder.setCancelable(false);
		AlertDialog alert = builder.create();
		alert.show();
    }
	
	protected void openNetworkSettings(){
		
		Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS); 
		// Started for a result, so any reply comes back tagged with NETWORK_SETTINGS_REQUESTCODE.
		startActivityForResult(intent, DealsLocatorConstants.NETWORK_SETTINGS_REQUESTCODE); 
	}
}
