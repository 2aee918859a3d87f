/*
 * Activity that lists the current user's merchants, each with a status toggle, and lets the user
 * search the server for more merchants. On creation it loads the list from the local DB and shows
 * it sorted. It then runs a MySubscribedMerchants task that fetches the server list, stores it
 * locally and merges it by org code into the same in-memory list the adapter shows. Taps flip a
 * merchant's status between 1 and 0 based on which icon is visible, and write it to the local DB;
 * a search swaps the subscription layout and action bar for a search layout whose results can be
 * inserted into or updated in that list. subscribedMerchantDataSet, mAdapter, localDao and
 * progressDialog are shared by the listeners and the task callbacks, and doInBackground touches
 * none of them.
 */
package com.ixlafen.android.dealchaat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.NotifyManageSubscriptionListEvent;
import com.ixlafen.android.dealchaat.components.NotifySearchListEvent;
import com.ixlafen.android.dealchaat.components.SpaceItemDecoration;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantRemoteDAO;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantsLocalDAOImpl;
import com.ixlafen.android.dealchaat.fragments.SidePanelFragment;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;
import com.ixlafen.android.dealchaat.service.SubscribeMerchantService;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.Utils;
import com.ixlafen.android.dealchaat.widgets.ActionBar;
import com.ixlafen.android.dealchaat.widgets.ManageSuscribedMerchantRecyclerAdapter;
import com.ixlafen.android.dealchaat.widgets.SearchRecyclerAdapter;
import com.ixlafen.android.dealchaat.widgets.SlideHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The ManageSubscribedMerchants activity shows subscribed merchants
 * in a list and allows user to update his/her subscription.
 */
public class ManageSubscribedMerchants extends FragmentActivity { 
	
	/** The TAG which can be used for Logging. */
	protected static final String TAG = ManageSubscribedMerchants.class.getSimpleName();
	
	/** This object is used to execute Buissness logic. */
	private Facade facade = null;
	/** This object stores context of the current activity. */
	private Context mContext = null;
	
	/** The action bar of the activity. */
	private ActionBar mActionBar;
	/** The fragment displayed in the side panel. */
	private SidePanelFragment sidePanelFragment;
	
	
	/**
	 * The local DAO implementation object which interacts with the local database.
	 */
	private SubscribedMerchantsLocalDAOImpl localDao;
	
	/**
	 * The recycler view which is used to display subscribed merchants
	 * in a list. 
	 */
	private RecyclerView mRecyclerView;
	
	/**
	 * The recycler view which is used to display search results.
	 */
	private RecyclerView mSearchRecyclerView;
	
	/**
	 * For the progress dialog. 
	 */
	private ProgressDialog progressDialog;

	/*
	 * The layout for RecyclerView controls
	 */
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Kept separate from mLayoutManager because a RecyclerView layout manager can be attached to
	 * only one RecyclerView at a time.
	 */
	private RecyclerView.LayoutManager mSearchLayoutManager;
	
	/*
	 * The adapter for RecyclerView
	 */
	private RecyclerView.Adapter<?> mAdapter, mSearchAdapter;

	/*
	 * Linear layout
	 */
	private LinearLayout mSubscriptionLayout, mSearchLayout;
	
	/*
	 * The collection to store subscribed merchants from server
	 */
	private ArrayList<SubscribedMerchant> subscribedMerchantDataSet;
	/**
	 * Replaced only when a search returns at least one merchant, so an empty result keeps the
	 * previous results' list here.
	 */
	private ArrayList<SubscribedMerchant> searchMerchantDataSet;
	
	/*
	 * Search property
	 */
	private EditText mManageSerchBox, mSearchLayoutBox;
	private ImageView mSearchImage, mResultSerchIcon, mSeachBackIcon;
	/**
	 * Handed to the subscribed-list adapter; its onTap indexes subscribedMerchantDataSet with the
	 * tapped position.
	 */
	private NotifyManageSubscriptionListEvent mNotifyRecyclerEvent;
	/**
	 * Handed to the search adapter; its onTap receives the search result list itself rather than
	 * indexing a field.
	 */
	private NotifySearchListEvent mNotifySearchEvent;
	/**
	 * Text views shown in place of the two lists when the server answers with response code "0".
	 */
	private TextView mManageEmptyRecycler, mEmptySearch;
	
	/**
	 * The object to execute Manage Subscribe Merchant List AsyncTask
	 */
	private MySubscribedMerchants mMySubscribedMerchant;
	
	/**
	 * The object to execute Search Merchant List AsyncTask
	 */
	private MySubscribedMerchants mSearchMerchants;
	
	/**
	 * Its toString() value is the first task parameter and is compared with the "action" value in
	 * the server response; doInBackground issues a request only for searchMerchant and
	 * subscribedMerchantList.
	 */
	private enum ACTION_TYPE {
		searchMerchant,
		subscribedMerchantList,
		add,
		subscribe,
		unsubscribe
	}
	
	boolean loading = true;
	
	/**
	 * Each button is visible only while its search box holds text, as set by the two TextWatchers
	 * below.
	 */
	private Button clearManageSeachText, clearSearchResultText;
	
	/*
	 * Start of activity methods
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_subscription);
		
		// Stored before initActivity runs, because the email lookup, the DAO and the dialogs there
		// all take mContext.
		mContext = this;
		
		//Sets up the views and loads the merchants
		initActivity();
		
		/*
		 * Initialize the local DB Access object
		 */
		if (localDao == null) {
			// initActivity already creates localDao, so this branch only runs if that assignment
			// did not happen.
			localDao = new SubscribedMerchantsLocalDAOImpl(mContext);
		}
		
		/*
		 * Check if there are subscribed merchants to be synced with the server
		 * and if there are any, start SubscribeMerchantService 
		 * which will take care of syncing the subscriptions.
		 */
		ArrayList<SubscribedMerchant> notSynced = localDao.getNonSyncedMerchants();
		// A null or empty result starts no service; one or more non-synced rows start
		// SubscribeMerchantService once per creation.
		if (notSynced != null && notSynced.size() > 0) {
			Intent serviceIntent = new Intent(mContext, SubscribeMerchantService.class);
			startService(serviceIntent);
		}
		
	}
	
	/**
	 * This method triggers loading of list of subscribed merchants
	 * for the user and also loads side panel.
	 */
	private void initActivity() {
		
		mActionBar = (ActionBar) findViewById(R.id.actionBarLayout);
		// Read once and used both for the local query and as the server request parameter.
		final String email = Utils.getEmail(mContext);
		
		mActionBar.addAction(toggleSidePanel());
		mActionBar.setHomeLogo(R.drawable.main_activity_home_logo);
		mActionBar.setCustumHeaderText(R.string.existingSubscriptionTextTemplate);

		SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		mSlideHolder.setAllowInterceptTouch(false);
		sidePanelFragment = (SidePanelFragment) getSupportFragmentManager()
				.findFragmentById(R.id.side_panel_fragment_id);
		// Any action reported by the side panel closes this activity; the message text is not
		// looked at.
		sidePanelFragment.setActionListner(new SidePanelFragment.ActionListner() {
			@Override
			public void notifyAction(String message) {
				finish();
			}
		});
		
		// Toggles the subscription of a tapped merchant in the subscribed list
		mNotifyRecyclerEvent = new NotifyManageSubscriptionListEvent() {
			@Override
			public void onTap(View v, int position, String merchantName,
					String organisationCode, ImageView imageViewSubscribe,
					ImageView imageViewUnSubscribe) {
				
				// The position indexes subscribedMerchantDataSet directly, so the adapter must
				// show this exact list in this order; that is why the list is sorted in place
				// before any adapter is built on it.
				SubscribedMerchant subscribedMerchant = 
									subscribedMerchantDataSet.get(position);
				
				// The visible icon is the only record of the current state: a visible unsubscribe
				// icon turns into status 1, a visible subscribe icon into status 0. If neither is
				// visible the status is left as it was but is still written below.
				if (imageViewUnSubscribe.getVisibility() == View.VISIBLE) {
					
					imageViewSubscribe.setVisibility(View.VISIBLE);
					imageViewUnSubscribe.setVisibility(View.GONE);
					
					subscribedMerchant.setStatus(1);
					
				} else if (imageViewSubscribe.getVisibility() == View.VISIBLE) {
					
					imageViewSubscribe.setVisibility(View.GONE);
					imageViewUnSubscribe.setVisibility(View.VISIBLE);
					
					subscribedMerchant.setStatus(0);
					
				}
				
				if (localDao == null) {
					new SubscribedMerchantsLocalDAOImpl(mContext);
				}
				
				// Writes the new status for the row keyed by email and org code; a toast chosen by
				// the new status appears only when the DAO reports the update succeeded.
				boolean isUpdated = localDao.updateMerchant(
						subscribedMerchant.getStatus(),
						0, 
						subscribedMerchant.getEmail(), 
						subscribedMerchant.getOrgCode());
				
				if (isUpdated) {
					if (subscribedMerchant.getStatus() == 1) {
						Toast.makeText(mContext, R.string.manageSubscriptionToastUnSubscribeMessage, 
								Toast.LENGTH_SHORT).show();
					} else if (subscribedMerchant.getStatus() == 0) {
						Toast.makeText(mContext, R.string.manageSubscriptionToastSubscribeMessage,
								Toast.LENGTH_SHORT).show();
					}
				}
				
			}

			@Override
			public void onLongPress(View v, int position, String merchantName,
					String organisationCode, ImageView imageViewSubscribe,
					ImageView imageViewUnSubscribe) {

			}
		};
		mManageEmptyRecycler = (TextView) findViewById(R.id.empty_recycle);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_list);
		// The list's own size does not change with its content, which lets RecyclerView skip
		// relayouts of the view itself on item changes.
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.fling(0, 0);

		/**
		 * This initializes the LayoutManager
		 */
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Spacing is 10 on Lollipop and newer and 2 on older releases; the same choice is repeated
		// for the search list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
		} else {
			mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
		}
		/**
		 * The following line of code can be used for animation purposes.
		 */
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		if (localDao == null) {
			localDao = new SubscribedMerchantsLocalDAOImpl(mContext);
		}
		
		/**
		 * Load initial list of subscribed merchants from local DB
		 */
		subscribedMerchantDataSet = localDao.getSubscribedMerchants(email, -1);

		/*
		 * If list of subscribed merchants is already stored 
		 * in the object then use it in the adapter;
		 */
		if (subscribedMerchantDataSet == null
				|| subscribedMerchantDataSet.size() == 0) {
			// An empty list, so the server list is stored, merged and shown in onPostExecute.
			subscribedMerchantDataSet = new ArrayList<SubscribedMerchant>();
		} else {
			
			// Collections.sort needs SubscribedMerchant to be Comparable; sorting before the
			// adapter is built keeps tap positions in line with what is drawn.
			Collections.sort(subscribedMerchantDataSet);
			mManageEmptyRecycler.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			// Built only when the local DB returned merchants; otherwise mAdapter stays null until
			// the server result or a search insert creates it.
			mAdapter = new ManageSuscribedMerchantRecyclerAdapter(
					subscribedMerchantDataSet, 
					mNotifyRecyclerEvent);
			mRecyclerView.setAdapter(mAdapter);
			
		}
		
		/*
		 * Fetch initial set of subscribed merchants from server
		 */
		String []param = { ACTION_TYPE.subscribedMerchantList.toString(),
				email, "-1" };
		/**
		 * Testing network connection
		 */
		if (Utils.isNetworkAvailable(mContext)) {
			// The params array is {action, email, "-1"}, which doInBackground reads as params[0],
			// params[1] and params[2].
			mMySubscribedMerchant = new MySubscribedMerchants();
			mMySubscribedMerchant.execute(param);
		} else {
			/**
			 * Display appropriate error message to the user.
			 */
			networkDialog();
		}
		/*
		 * Search property
		 */
		mSubscriptionLayout = (LinearLayout) findViewById(R.id.subscriptionlist_layout);
		// Search mode hides this subscription layout and the action bar and shows the search
		// layout; the back icon and onBackPressed undo it.
		mSearchLayout = (LinearLayout) findViewById(R.id.searchlist_layout);

		mManageSerchBox = (EditText) findViewById(R.id.manage_merchantSearch_box);
		mSearchLayoutBox = (EditText) findViewById(R.id.search_merchantSearch_box);
		clearManageSeachText = (Button) findViewById(R.id.clear_manage_merchant_search_text);
		clearSearchResultText = (Button) findViewById(R.id.clear_search_result_merchant_search_text);
		mEmptySearch = (TextView) findViewById(R.id.empty_recycle_search);
		mSearchRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_list);

		mSearchLayoutManager = new LinearLayoutManager(this);
		mSearchRecyclerView.setLayoutManager(mSearchLayoutManager);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mSearchRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
		} else {
			mSearchRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
		}

		mSearchRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.fling(0, 0);

		mSearchImage = (ImageView) findViewById(R.id.manage_merchantSearch_button);
		mSeachBackIcon = (ImageView) findViewById(R.id.back_search_result);
		mResultSerchIcon = (ImageView) findViewById(R.id.search_merchantSearch_button);

		mNotifySearchEvent = new NotifySearchListEvent() {
			@Override
			public void onTap(View v, int position, ArrayList<SubscribedMerchant> subMerchants, 
					ImageView imageViewSubscribed, ImageView imageViewUnSubscribed) {
				
				// The tapped merchant is a search result object; it is given the current user's
				// email and today's date so that it can be stored or matched locally.
				SubscribedMerchant subscribedMerchant = subMerchants.get(position);
				
				subscribedMerchant.setEmail(Utils.getEmail(mContext));
				subscribedMerchant.setCreationDate(Utils.getTodayDate("yyyy-MM-dd"));
				
				if (localDao == null) {
					localDao = new SubscribedMerchantsLocalDAOImpl(mContext);
				}

				// A visible unsubscribed icon means the merchant becomes status 1. A merchant that
				// already has a local row for this email and org code is updated in place;
				// otherwise a new row is inserted and the merchant is merged into the visible
				// list.
				if (imageViewUnSubscribed.getVisibility() == View.VISIBLE) {
					
					imageViewSubscribed.setVisibility(View.VISIBLE);
					imageViewUnSubscribed.setVisibility(View.GONE);
					boolean isUserExists = localDao.isUserRegistered(
							subscribedMerchant.getEmail(),
							subscribedMerchant.getOrgCode());
					if (isUserExists) {
						
						subscribedMerchant.setStatus(1);
						localDao.updateMerchant(subscribedMerchant.getStatus(),
								0, 
								subscribedMerchant.getEmail(),
								subscribedMerchant.getOrgCode());
						// Applies the same status to every entry of the subscribed list with the
						// same email and org code and refreshes its adapter, so both lists agree.
						updateMerchantStatus(
								subscribedMerchant.getEmail(), 
								subscribedMerchant.getOrgCode(), 
								subscribedMerchant.getStatus());
						
					} else {
						ArrayList<SubscribedMerchant> subscribedMerchants = new ArrayList<>();
						subscribedMerchant.setStatus(1);
						subscribedMerchants.add(subscribedMerchant);
						localDao.addSubscribedMerchant(subscribedMerchants);
						// The new merchant is merged into the visible list only when that list
						// exists.
						if (subscribedMerchantDataSet != null) {
							// Merged by org code, so a merchant already in the list is not added
							// twice; the list is sorted again to keep tap positions correct.
							addMerchantIntoExistingList(subscribedMerchants);
							Collections.sort(subscribedMerchantDataSet);
							// When the list was empty until now no adapter exists yet, so one is
							// built and the empty-state text is hidden.
							if (mAdapter == null) {
								mAdapter = new ManageSuscribedMerchantRecyclerAdapter(
										subscribedMerchantDataSet, mNotifyRecyclerEvent);
								mManageEmptyRecycler.setVisibility(View.GONE);
								mRecyclerView.setVisibility(View.VISIBLE);
								mRecyclerView.setAdapter(mAdapter);
							} else {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					Toast.makeText(mContext, 
							R.string.manageSubscriptionToastUnSubscribeMessage,
							Toast.LENGTH_SHORT).show();
				
				} else if (imageViewSubscribed.getVisibility() == View.VISIBLE) {
					
					// A visible subscribed icon means the merchant becomes status 0; this path
					// only updates, since a merchant shown with that icon is treated as already
					// stored.
					imageViewSubscribed.setVisibility(View.GONE);
					imageViewUnSubscribed.setVisibility(View.VISIBLE);
					subscribedMerchant.setStatus(0);
					localDao.updateMerchant(subscribedMerchant.getStatus(),
							0, 
							subscribedMerchant.getEmail(),
							subscribedMerchant.getOrgCode());
					updateMerchantStatus(
							subscribedMerchant.getEmail(),
							subscribedMerchant.getOrgCode(),
							subscribedMerchant.getStatus());
					
					Toast.makeText(mContext, 
							R.string.manageSubscriptionToastSubscribeMessage,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onLongPress(View v, int position,
					ArrayList<SubscribedMerchant> subMerchants,
					ImageView imageViewSubscribed, ImageView imageViewUnSubscribed) {

			}
		};

		// Both the search icon and the keyboard's search action run the same search from the first
		// box.
		mSearchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearch();
			}
		});

		mManageSerchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				// Only the search action is consumed; returning false for other actions lets the
				// editor handle them as usual.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					result = true;
				}

				return result;
			}
		});
		
		mManageSerchBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Hides the clear button while the box holds no text and shows it otherwise.
				if (mManageSerchBox.getText().toString().equalsIgnoreCase("")) {
					clearManageSeachText.setVisibility(View.GONE);
				} else {
					clearManageSeachText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Clears the box on any touch event, not only on release; returning false lets the
		// button's normal touch handling continue.
		clearManageSeachText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mManageSerchBox.setText(null);
				return false;
			}
		});
		
		// Same clearing behaviour for the search-layout box.
		clearSearchResultText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearchLayoutBox.setText(null);
				return false;
			}
		});

		// Returns to the subscription view and copies the trimmed search-layout query back into
		// the first box, so both boxes show the same query.
		mSeachBackIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSubscriptionLayout.setVisibility(View.VISIBLE);
				mSearchLayout.setVisibility(View.GONE);
				mManageSerchBox.setText(mSearchLayoutBox.getText().toString().trim());
				mActionBar.setVisibility(View.VISIBLE);
			}
		});
		mResultSerchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performSearchOnSearchLayout();
			}
		});

		mSearchLayoutBox.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (mSearchLayoutBox.getText().toString().equalsIgnoreCase("")) {
					clearSearchResultText.setVisibility(View.GONE);
				} else {
					clearSearchResultText.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mSearchLayoutBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean result = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearchOnSearchLayout();
					result = true;
				}

				return result;
			}
		});

	}
	
	/*
	 * Search merchant
	 */
	private void performSearch() {
		// A query that is empty after trimming only shows a toast and leaves the layouts as they
		// are; the keyboard is hidden in both cases.
		String txtSearch = mManageSerchBox.getText().toString().trim();
		
		if (txtSearch.isEmpty()) {
			Toast.makeText(mContext, R.string.searchRequestErrorMessage,
					Toast.LENGTH_LONG).show();
		} else {

			mSubscriptionLayout.setVisibility(View.GONE);
			mActionBar.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			// Copying the query into the search-layout box also fires that box's TextWatcher, so
			// its clear button becomes visible.
			mSearchLayoutBox.setText(txtSearch);
			
			String[] param = {
					ACTION_TYPE.searchMerchant.toString(), txtSearch
					};
			/**
			 * Testing network connection
			 */
			if (Utils.isNetworkAvailable(mContext)) {
				// A new task is created for each search because an AsyncTask instance can be
				// executed only once; an earlier search task is not cancelled and may still
				// deliver its result.
				mSearchMerchants = new MySubscribedMerchants();
				mSearchMerchants.execute(param);
			} else {
				/**
				 * Display appropriate error message to the user.
				 */
				networkDialog();
			}
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mManageSerchBox.getWindowToken(), 0);

	}

	private void performSearchOnSearchLayout() {
		// Same as performSearch but reads from the search-layout box, which is already on screen,
		// so the subscription layout is not touched.
		String txtSearch = mSearchLayoutBox.getText().toString().trim();

		if (txtSearch.isEmpty()) {
			Toast.makeText(mContext, R.string.searchRequestErrorMessage,
					Toast.LENGTH_LONG).show();
		} else {
			mActionBar.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);

			String[] param = {
					ACTION_TYPE.searchMerchant.toString(), txtSearch
					};
			/**
			 * Testing network connection
			 */
			if (Utils.isNetworkAvailable(mContext)) {
				mSearchMerchants = new MySubscribedMerchants();
				mSearchMerchants.execute(param);
			} else {
				/**
				 * Display appropriate error message to the user.
				 */
				networkDialog();
			}
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchLayoutBox.getWindowToken(), 0);

	}

	/**
	 * This method creates the action that toggles the side panel used in the activity.
	 * 
	 * @return Action, which opens or closes the side panel when performed.
	 */
	private ActionBar.Action toggleSidePanel() {
		// The slide holder is looked up by id on each tap; any exception from the toggle is caught
		// so that a failed toggle does not close the activity.
		ActionBar.Action sidePanelAction = new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				try {
					SlideHolder mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
					mSlideHolder.toggle();
				} catch (Exception e) {
					facade.logError(TAG, "Action:toggleSidePanel()",
							e.getMessage());
				}
			}

			@Override
			public int getDrawable() {
				// Icon shown in the action bar for this action.
				return R.drawable.hamburger;
			}

		};
		return sidePanelAction;
	}
	
	/*
	 * Called on back button press
	 */
	@Override
	public void onBackPressed() {
		/*
		 * If subscribed merchant AsyncTask is already running 
		 * then cancel it.
		 */
		if (mMySubscribedMerchant != null && 
				mMySubscribedMerchant.getStatus() == AsyncTask.Status.RUNNING) {
			// Only the list task is cancelled; cancel(true) may interrupt the request in progress,
			// and a cancelled AsyncTask calls onCancelled instead of onPostExecute.
			mMySubscribedMerchant.cancel(true);
		}
		// In search mode Back returns to the subscription view and keeps the query instead of
		// leaving the activity.
		if (mSearchLayout.getVisibility() == View.VISIBLE) {
			
			
			mSearchLayout.setVisibility(View.GONE);
			mActionBar.setVisibility(View.VISIBLE);
			mSubscriptionLayout.setVisibility(View.VISIBLE);
			mManageSerchBox.setText(mSearchLayoutBox.getText().toString().trim());
			onRestart();
			
		} else { 
			// Outside search mode Back closes the activity.
			finish();
			super.onBackPressed();
		}
	}

	/*
	 * Adds the merchants of the given list that are not yet in the subscribed list
	 */
	private void addMerchantIntoExistingList(ArrayList<SubscribedMerchant> newMerchantList) {
		// Set true on each org code that differs and reset on a match, so after the inner loop it
		// is true only when no existing entry matched. Example: list [A, B] and new [B, C]: B
		// matches at j = 1 and is skipped, C differs from both and is added, giving [A, B, C].
		boolean extItem = false;
		if (newMerchantList != null) {
			if (subscribedMerchantDataSet == null) {
				// With no list, or an empty one, the field takes the given list object itself
				// rather than a copy, so any adapter built earlier still holds the old list.
				subscribedMerchantDataSet = newMerchantList;
			} else if (subscribedMerchantDataSet.size() == 0) {
				subscribedMerchantDataSet = newMerchantList;
			} else {
				for (int i = 0; i < newMerchantList.size(); i++) {

					// Org codes are trimmed and compared ignoring case; duplicates within the new
					// list are also caught, since each added item is checked against the growing
					// list.
					String currentMerchant_ID = newMerchantList.get(i).getOrgCode().toString().trim();
					for (int j = 0; j < subscribedMerchantDataSet.size(); j++) {

						String orgMerchant_ID = subscribedMerchantDataSet.get(j).getOrgCode().toString()
								.trim();
						if (currentMerchant_ID.equalsIgnoreCase(orgMerchant_ID)) {
							extItem = false;
							break;
						} else {
							extItem = true;
						}
					}

					if (extItem) {
						subscribedMerchantDataSet.add(newMerchantList.get(i));
						extItem = false;
					} 

				}
			}
		}

	}
	
	/**
	 * This method updates the merchant status in the local 
	 * collection of subscribed merchants.
	 * 
	 * @param email				Email ID of the user
	 * @param organisationCode	Organization code of the merchant
	 * @param status			1/0 (subscribe/unsubscribe)
	 */
	private void updateMerchantStatus(String email, 
			String organisationCode, int status) {
		// Stored email and org code are trimmed before a case-insensitive comparison, but the
		// arguments are not; the loop has no break, so every matching entry gets the status.
		String orgCode, orgEmail;
		
		if (subscribedMerchantDataSet != null) {
			for (int i = 0; i < subscribedMerchantDataSet.size(); i++) {
				
				orgEmail = subscribedMerchantDataSet.get(i).getEmail().trim();
				orgCode = subscribedMerchantDataSet.get(i).getOrgCode().trim();
				
				if (orgEmail.equalsIgnoreCase(email) && orgCode.equalsIgnoreCase(organisationCode)) {

					subscribedMerchantDataSet.get(i).setStatus(status);
				}
			}
			// With no adapter yet there is nothing on screen to refresh, so only the data changes.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * This method displays app specific alert dialog
	 * to user when device is not connected with internet.
	 */
	protected void networkDialog() {
		/*
		 * AlertDialog builder to show user an alert while there is no internet
		 * connection.
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// Setting Dialog Title
		builder.setTitle("Connection Error");
		// Setting Dialog Message
		builder.setMessage(getResources().getString(R.string.network_error_title_text));
		// Setting Positive Yes Button
		builder.setPositiveButton("Connect Now",
				new DialogInterface.OnClickListener() {
					// Opens the wireless settings screen, leaving this activity in place
					// underneath.
					public void onClick(DialogInterface dialog, int which) {
						openNetworkSettings();
					}
				});
		// on pressing cancel button
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel closes the activity even when the dialog came from a search.
						finish();
					}
				});
		// Not cancelable, so Back or an outside tap cannot dismiss it; the user must pick one of
		// the two buttons.
		builder.setCancelable(false);
		// Showing Alert Message
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * This method redirects user to wireless settings.
	 */
	protected void openNetworkSettings() {
		Intent dialogIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// Started for a result with NETWORK_SETTINGS_REQUESTCODE as the request code.
		startActivityForResult(dialogIntent, DealsLocatorConstants.NETWORK_SETTINGS_REQUESTCODE);
	}
	
	private class MySubscribedMerchants extends 
				AsyncTask<String, Void, HashMap<String, Object>> {

		@Override
		protected void onPreExecute() {
			// progressDialog is one shared field: a task started while another runs replaces it,
			// and the first task to finish dismisses the current dialog and clears the field.
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle(getResources().getString(
					R.string.loadingMessage));
			progressDialog.setMessage(getResources().getString(
					R.string.subscribedMerchantListProgress));
			progressDialog.setIndeterminate(true);

			progressDialog.show();
		}

		@Override
		protected HashMap<String, Object> doInBackground(String... params) {
			// params[0] is the ACTION_TYPE string; any other action, including add, subscribe and
			// unsubscribe, leaves response null.
			String action = params[0];
			HashMap<String, Object> response = null;
			
			/**
			 * Request to server is sent only if this task is not cancelled.
			 */
			if (!isCancelled()) {
				SubscribedMerchantRemoteDAO remoteDAO = new SubscribedMerchantRemoteDAO();
				try {
					if (action.equals(ACTION_TYPE.subscribedMerchantList.toString())) {
						response = remoteDAO.getSubscribedMerchants(params[1], params[2]);

					} else if (action.equals(ACTION_TYPE.searchMerchant.toString())) {
						response = remoteDAO.searchMerchants(params[1]);

					} else if (action.equals(ACTION_TYPE.add.toString())) {

					} else if (action.equals(ACTION_TYPE.subscribe.toString())) {

					} else if (action.equals(ACTION_TYPE.unsubscribe.toString())) {

					}

				} catch (Exception e) {
					// Any failure of the remote call becomes a null response, which onPostExecute
					// only logs.
					response = null;
					ErrorLogger.logError(TAG,	"subscribedMerchantList", e.toString());
				}
			}

			return response;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> response) {

			// Dismissed before the response is read, so the dialog closes on success, on failure
			// and on a null response alike.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (response != null) {

				// The response map must hold "responseCode", "action" and "message"; the action is
				// taken from the response rather than from the parameters this task was started
				// with.
				String responseCode = response
						.get("responseCode").toString();
				String action = response
						.get("action").toString();
				String responseMessage = response
						.get("message").toString();

				// Code "1" applies the returned data, "0" shows the empty-state view for the
				// action, and any other code changes nothing on screen.
				if (responseCode.equals("1")) {	
					
					if (action.equals(ACTION_TYPE.subscribedMerchantList.toString())) {

						// initActivity starts the list empty when the local DB gave none, so it
						// is not null here and the server list takes the path below.
						if (subscribedMerchantDataSet == null) {
							subscribedMerchantDataSet = (ArrayList<SubscribedMerchant>) response
									.get("data");
						} else {
							
							ArrayList<SubscribedMerchant> serverMerchants = 
									(ArrayList<SubscribedMerchant>)response.get("data");
							
							/*
							 * Insert merchants into local DB
							 */
							if (localDao == null) {
								localDao = new SubscribedMerchantsLocalDAOImpl(mContext);
							}
							// Server merchants are written to the local DB before being merged
							// into the list in memory.
							localDao.addSubscribedMerchant(serverMerchants);
							
							addMerchantIntoExistingList(serverMerchants);
							Collections.sort(subscribedMerchantDataSet);
							// When the local list was empty, the merge above made the field point
							// at the server list, so a new adapter is built on it rather than
							// refreshing one on the old list.
							if (mAdapter != null && 
									mAdapter.getItemCount() > 0) {
								mAdapter.notifyDataSetChanged();
							} else {
								mAdapter = new ManageSuscribedMerchantRecyclerAdapter(
										subscribedMerchantDataSet, mNotifyRecyclerEvent);
								mManageEmptyRecycler.setVisibility(View.GONE);
								mRecyclerView.setVisibility(View.VISIBLE);
								mRecyclerView.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
							}
						}

					} else if (action.equals(ACTION_TYPE.searchMerchant.toString())) {
						
						ArrayList<SubscribedMerchant> searchResults = 
								(ArrayList<SubscribedMerchant>)response.get("data");
						
						// A result of "1" with no merchants leaves the previous search view
						// unchanged.
						if (searchResults != null && searchResults.size() > 0) {
							
							searchMerchantDataSet = searchResults;
							mSearchRecyclerView.setVisibility(View.VISIBLE);
							mEmptySearch.setVisibility(View.GONE);
							mSearchAdapter = new SearchRecyclerAdapter(searchMerchantDataSet, 
									mNotifySearchEvent);
							mSearchRecyclerView.setAdapter(mSearchAdapter);
							mSearchAdapter.notifyDataSetChanged();
						}

					} else if (action.equals(ACTION_TYPE.subscribe.toString())) {

					} else if (action.equals(ACTION_TYPE.unsubscribe.toString())) {

					}

				} else if (responseCode.equals("0")) {
					// For the list action the empty text replaces the list; for a search the empty
					// text replaces the search results.
					if (action.equals(ACTION_TYPE.subscribedMerchantList.toString())) {
						mManageEmptyRecycler.setVisibility(View.VISIBLE);
						mRecyclerView.setVisibility(View.GONE);
					} else if (action.equals(ACTION_TYPE.searchMerchant.toString())) {
						mSearchRecyclerView.setVisibility(View.GONE);
						mEmptySearch.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// Covers both a failed or cancelled request and an exception, all of which arrive
				// here as null.
				Log.i(TAG, "Error while fetching subscribed merchants");
			}

		}

	}
	
	
}
