/*
 * Lets a merchant create a new deal or edit an existing one, depending on the action string passed
 * in at construction or restored from the fragment arguments. onCreateView prepares the deal and
 * its location and initUI fills the form. The location field starts LocationSearchActivity, whose
 * result either runs LoadLocations (a suggestion dialog, then findGeoCodes) or runs findGeoCodes
 * directly to set the coordinates on dealLocation. The Done button runs validateUserInput, which
 * starts submitDeal or updateDealtask; either may chain into UploadImage before reporting a status
 * string through notifyFragment. The shared progressDialog is shown before each task chain and
 * closed by the task that ends it.
 */
package com.ixlafen.android.dealchaat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;
import com.ixlafen.android.dealchaat.LocationSearchActivity;
import com.ixlafen.android.dealchaat.MerchantDashboard;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.activities.support.Facade;
import com.ixlafen.android.dealchaat.activities.support.NotifyFragmentActivity;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.ImageLoader;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.dataaccess.CategoryDAO;
import com.ixlafen.android.dealchaat.dataaccess.CategoryDAOImpl;
import com.ixlafen.android.dealchaat.dataaccess.MerchantDao;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.models.DealLocation;
import com.ixlafen.android.dealchaat.models.PlacesAutocompleteList;
import com.ixlafen.android.dealchaat.models.Subscription;
import com.ixlafen.android.dealchaat.socialize.SocializeUtils;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorConstants;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("NewApi")
public class AddDealFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = null;
	private Bundle saveState;
	private ArrayList<Category> categories;
	private ArrayList<Category> subCategories;
	private ImageView btnUploadImage;
	private String day;
	private String mon;
	private String year;
	/**
	 * Defaults to adding. initUI and UploadImage compare this with equals, while other methods use
	 * equalsIgnoreCase, so the value must match the constants exactly for every branch to agree.
	 */
	private String mAction = ACTION_ADD_DEAL;
	/**
	 * The two action values; the constructor also stores the chosen one under the "action"
	 * argument.
	 */
	public static String ACTION_ADD_DEAL = "addDeal";
	public static String ACTION_EDIT_DEAL = "editDeal";
	private ProgressDialog progressDialog;
	private EditText txtStartDate;
	private EditText txtEndDate;
	private EditText txtLocation;
	private EditText txtLocality;
	private EditText txtAddress;
	private EditText txtContactNumber;
	private EditText txtDealDescription;
	private Spinner catSpinner;
	private Spinner subCatSpinner;
	private Context mContext;

	private Facade facade;
	private Deal deal;
	private DealLocation dealLocation;
	private ImageView btnDone;
	private ImageView btnCancel;
	/**
	 * File path of the image picked from the gallery, or null when none is picked or the preview
	 * was removed. Together with ImageChanged, it decides whether UploadImage runs after the deal
	 * is saved.
	 */
	private String imagePath = null;
	/**
	 * Request code for the gallery pick, which onActivityResult uses to tell that result apart
	 * from the location search.
	 */
	private int RESULT_LOAD_IMAGE = 55;
	/**
	 * Starts false so that the category spinner's first selection callback in edit mode does not
	 * rebuild the subcategory list, which would replace the subcategory that initUI selected for
	 * the deal.
	 */
	private boolean initialized = false;
	/**
	 * Receives the outcome strings "cancel", "cancelEdit", "dealAdded", "dealUpdated" and
	 * "dealFail".
	 */
	private NotifyFragmentActivity notifyFragment;
	private Subscription subscription;
	/**
	 * Set to true only in onActivityResult after a gallery pick, so an existing edit-mode image is
	 * not uploaded again unless a new one is chosen.
	 */
	private boolean ImageChanged = false;
	private RelativeLayout imgUploadWrapper;
	private ImageView imgCancel;
	private View layout;

	/**
	 * Used when the system recreates the fragment. The fields are then restored in onCreate, and
	 * onCreateView takes the callback from the dashboard.
	 */
	public AddDealFragment() {
	}

	/**
	 * The action and the subscription are kept both in fields and in the arguments bundle. The
	 * callback cannot go into the bundle, so it exists only in the field.
	 */
	public AddDealFragment(String _action, Subscription _subscription,
			NotifyFragmentActivity _callBack) {
		subscription = _subscription;
		notifyFragment = _callBack;
		mAction = _action;
		Bundle args = new Bundle();
		args.putString("action", _action);
		args.putSerializable("subscription", _subscription);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action, the subscription and the deal come back from the arguments when the system
		// recreates the fragment; the callback comes from the dashboard then.
		if (getArguments() != null) {
			mAction = getArguments().getString("action");
			deal = getArguments().getParcelable("deal");
			subscription = (Subscription) getArguments().getSerializable("subscription");
		}
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		// Only an early context; onCreateView replaces it with the hosting activity.
		this.mContext = activity;
	}

	/**
	 * Needs arguments to exist, as the three-argument constructor sets them. In edit mode it must
	 * run before onCreateView, which reads the deal's location; storing the deal in the arguments
	 * lets it survive recreation.
	 */
	public void setDealToEdit(Deal _deal) {
		deal = _deal;
		getArguments().putParcelable("deal", _deal);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(
				com.ixlafen.android.dealchaat.R.layout.fragment_add_deal,
				container, false);
		mContext = this.getActivity();
		// Without a callback, for instance after recreation through the no-argument constructor,
		// the dashboard's callback is used so that status messages still reach the activity.
		if (notifyFragment == null && mContext instanceof MerchantDashboard)
			notifyFragment = ((MerchantDashboard) mContext).notifyFragment;
		facade = new Facade(mContext);

		// Adding starts with an empty Deal and DealLocation. Editing reuses the deal's own
		// location object, so later changes to dealLocation change the deal directly, and deal
		// must be non-null at this point.
		if (mAction.equalsIgnoreCase(ACTION_ADD_DEAL)) {
			deal = new Deal();
			dealLocation = new DealLocation();
		} else {
			dealLocation = deal.getDealLocation();
		}
		initUI(mContext, layout);
		return layout;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveState = outState;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Two request codes come back here: the location search and the gallery pick.
		if (requestCode == DealsLocatorConstants.LOCATION_SEARCH_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				String locaionString = data.getStringExtra("address");
				String action = data.getAction();
				// A "searchAddress" result carries free text to look up as suggestions. A
				// "findGeoLocation" result carries "key:description". For example, "K1 : Park
				// Road" gives the key "K1" and the text "Park Road". Only the part before any
				// second colon is kept as the description.
				if (action.equals("searchAddress")) {
					Log.e(TAG, "searchAddress : " + locaionString);
					progressDialog = ProgressDialog.show(this.mContext,
							"Please wait", "Searching for location...", true);
					new LoadLocations().execute(locaionString);
				} else if (action.equals("findGeoLocation")) {
					progressDialog = ProgressDialog.show(this.mContext,
							"Please wait", "Updating location...", true);
					String[] searchData = locaionString.split(":");
					String searchString = searchData[0].trim();
					String locationDescription = searchData[1].trim();
					Log.e(TAG, locationDescription);
					txtLocation.setText(locationDescription);
					dealLocation.setLocationAddress(locationDescription);
					new findGeoCodes().execute(searchString);
				}
			}
		} else {

			// The gallery returns a content Uri. The MediaStore DATA column resolves it to a file
			// path, which is kept for the later upload.
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = mContext.getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);

					imagePath = picturePath;
					// Only the 128-pixel preview is decoded and rotated to match its EXIF
					// orientation; the original file at imagePath is what UploadImage sends.
					Bitmap bitmap = getImageThumbnail(picturePath, 128);
					ImageView imgUpload = (ImageView) layout
							.findViewById(R.id.imgUpload);
					bitmap = getCameraPhotoOrientation(mContext, bitmap,
							picturePath);
					imgUploadWrapper.setVisibility(View.VISIBLE);
					imgUpload.setImageBitmap(bitmap);
					ImageChanged = true;
					cursor.close();
				}
			}
		}

	}

	/**
	 * Decodes the file twice. The first pass reads only the dimensions. The second decodes with a
	 * sample size equal to the longer side divided by THUMBNAIL_SIZE, using integer division. A
	 * 3000x2000 image at size 128 gives 3000/128 = 23. An image smaller than the size gives 0,
	 * which decodes at full size. Exceptions are logged and the method returns null or whatever
	 * bitmap it had.
	 */
	public Bitmap getImageThumbnail(String imagePath, final int THUMBNAIL_SIZE) {
		Bitmap bitmap = null;
		File image = null;
		try {
			image = new File(imagePath);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getPath(), bounds);
			// An undecodable file leaves the bounds at -1. The sample size then works out to 0,
			// and the second decode returns null, so the caller receives null.
			if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
				bitmap = null;

			int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
					: bounds.outWidth;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = originalSize / THUMBNAIL_SIZE;
			bitmap = BitmapFactory.decodeFile(image.getPath(), opts);
		} catch (Exception ex) {
			Log.e("ProfileFragment",
					"getImageThumbnail:- " + ex.getMessage());
		}
		return bitmap;
	}

	/**
	 * Maps the EXIF orientation to a clockwise rotation of 90, 180 or 270 degrees. Every other
	 * orientation value, including mirrored ones and a missing tag, leaves the rotation at 0. Any
	 * exception, such as an unreadable file or a null bitmap, returns the bitmap that was passed
	 * in.
	 */
	public static Bitmap getCameraPhotoOrientation(Context context,
			Bitmap bitmap, String imagePath) {
		int rotate = 0;
		try {
			File imageFile = new File(imagePath);

			ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(rotate);
			// Rotates the whole bitmap with filtering; for 90 and 270 degrees the width and height
			// swap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			Log.v(TAG, "Exif orientation: " + orientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			// R.id.txtAddress is the location field held in txtLocation; the store address field
			// is R.id.txtStoreAddress.
			case R.id.txtAddress:
				changeLocationSearch();
				break;
			case R.id.btnCancel:
				// The cancel message differs by mode so the activity knows which screen to return
				// to.
				if (mAction.equalsIgnoreCase(ACTION_ADD_DEAL)) {
					notifyFragment.notifyActivity("cancel");
				} else {
					notifyFragment.notifyActivity("cancelEdit");
				}
				break;
			case R.id.btnDone:
				validateUserInput();
				break;
			case R.id.startDate:
				showCalendar("startDate");
				break;
			case R.id.endDate:
				showCalendar("endDate");
				break;
			case R.id.btnUpload:
				openGallery();
				break;
			// Removing the picture clears both the local path and the deal's URL. In edit mode the
			// empty URL is then sent with the update.
			case R.id.imgCancel:
				imagePath = null;
				deal.setImageUrl("");
				imgUploadWrapper.setVisibility(View.GONE);
				break;
			}
		} catch (Exception ex) {
			ErrorLogger.logError(TAG, "onClick", ex.getMessage());
		}

	}

	/**
	 * The result arrives in onActivityResult under RESULT_LOAD_IMAGE.
	 */
	private void openGallery() {
		Intent pickIntent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, RESULT_LOAD_IMAGE);
	}

	/**
	 * Loads the categories, looks up the views, fills the category spinner and sets today as the
	 * start date. In add mode it prefills the location from the saved preferences; in edit mode it
	 * fills every field from deal. Listeners are attached last, and any exception is logged under
	 * the "onClick" label.
	 */
	private void initUI(Context _context, View _layout) {
		try {

			// The spinner listener below also uses this DAO instance to load subcategories.
			CategoryDAO categoryDao = new CategoryDAOImpl(mContext);
			categories = categoryDao.getAllCategory();
			btnDone = (ImageView) _layout.findViewById(R.id.btnDone);
			btnCancel = (ImageView) _layout.findViewById(R.id.btnCancel);
			catSpinner = (Spinner) _layout.findViewById(R.id.spCategory);
			subCatSpinner = (Spinner) _layout
					.findViewById(R.id.spSubCategoty);
			txtDealDescription = (EditText) _layout
					.findViewById(R.id.txtDealDescription);
			txtStartDate = (EditText) _layout.findViewById(R.id.startDate);
			txtEndDate = (EditText) _layout.findViewById(R.id.endDate);
			txtLocation = (EditText) _layout.findViewById(R.id.txtAddress);
			txtLocality = (EditText) _layout.findViewById(R.id.txtLocality);
			txtAddress = (EditText) _layout.findViewById(R.id.txtStoreAddress);
			txtContactNumber = (EditText) _layout
					.findViewById(R.id.txtContanctNumber);
			btnUploadImage = (ImageView) _layout.findViewById(R.id.btnUpload);
			btnUploadImage.setOnClickListener(this);
			txtLocation.setOnClickListener(this);
			String[] catArray = categoryToArray(categories);
			ArrayAdapter<String> catAdapter = new ArrayAdapter<String>(
					mContext, android.R.layout.simple_spinner_item, catArray);
			catAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			catSpinner.setAdapter(catAdapter);
			// Uses the dd-MM-yyyy pattern that validateUserInput parses; edit mode then replaces
			// it with the deal's stored start date.
			txtStartDate.setText(getCurrentDate());

			if (mAction.equals(ACTION_ADD_DEAL)) {
				// The coordinates from the preferences stay on dealLocation unless a later geocode
				// lookup returns a point.
				txtLocation.setText(UserPreferences.getLocationAddress(_context));
				dealLocation.setLocationAddress(UserPreferences.getLocationAddress(_context));
				dealLocation.setLatitude(UserPreferences.getLocation(_context).getLatitude());
				dealLocation.setLongitude(UserPreferences.getLocation(_context).getLongitude());
			}

			imgCancel = (ImageView) layout.findViewById(R.id.imgCancel);
			imgUploadWrapper = (RelativeLayout) layout
					.findViewById(R.id.imgUploadWrapper);

			if (mAction.equals(ACTION_EDIT_DEAL)) {
				if (deal != null) {
					// getIndexForCategory falls back to 0, so a category that is not in the list
					// selects the first entry.
					int index = getIndexForCategory(categories, deal
							.getCategory().getCategoryId());
					catSpinner.setSelection(index);// to select current
													// category

					subCategories = categoryDao
							.getAllSubCategoryByCatID(deal.getCategory()
									.getCategoryId());
					String[] subCatArray = categoryToArray(subCategories);
					ArrayAdapter<String> subCatAdapter = new ArrayAdapter<String>(
							mContext, android.R.layout.simple_spinner_item,
							subCatArray);
					subCatAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					subCatSpinner.setAdapter(subCatAdapter);

					// The index is computed here but applied only after the other fields are
					// filled.
					int subCatIndex = getIndexForCategory(subCategories, deal
							.getSubCategory().getCategoryId());
					txtDealDescription.setText(deal.getDealDescription());
					txtStartDate.setText(deal.getStartDate());
					if (deal.getEndDate() != null) {
						txtEndDate.setText(deal.getEndDate());
					}
					// Location data is read-only when editing: the location field is hidden, the
					// locality and address are disabled, and validateUserInput checks them only in
					// add mode.
					txtLocation.setVisibility(View.GONE);
					txtLocality.setText(deal.getDealLocation().getLocality());
					txtLocality.setEnabled(false);
					txtAddress.setText(deal.getDealLocation()
							.getLocationAddress());
					txtAddress.setEnabled(false);
					txtContactNumber.setText(deal.getDealLocation()
							.getContactNumber1());
					subCatSpinner.setSelection(subCatIndex, true);

					// An existing image is only shown from its URL. imagePath stays null, so
					// nothing is uploaded unless a new image is picked.
					if ((deal.getImageUrl() != null)
							&& !deal.getImageUrl().equals("")) {
						imgUploadWrapper.setVisibility(View.VISIBLE);
						ImageView imgUpload = (ImageView) layout
								.findViewById(R.id.imgUpload);
						ImageLoader imageLoader = new ImageLoader(mContext);
						imageLoader.DisplayImage(deal.getImageUrl(), imgUpload,
								true);
					}
				} else {
					ErrorLogger.logError(TAG, "initUI",
							"can not popultate values, deal object is null");
				}

			}

			catSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							// In edit mode the first callback, which follows the selection made
							// above, is skipped. Every later choice, and every choice in add mode,
							// reloads the subcategories for the chosen category.
							if (initialized
									|| mAction.equals(ACTION_ADD_DEAL)) {
								Category selectedCategory = categories
										.get(position);
								subCategories = categoryDao
										.getAllSubCategoryByCatID(selectedCategory
												.getCategoryId());
								String[] subCatArray = categoryToArray(subCategories);
								ArrayAdapter<String> subCatAdapter = new ArrayAdapter<String>(
										mContext,
										android.R.layout.simple_spinner_item,
										subCatArray);
								subCatAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								subCatSpinner.setAdapter(subCatAdapter);
							}
							initialized = true;
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});
			btnDone.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			txtStartDate.setOnClickListener(this);
			txtEndDate.setOnClickListener(this);
			imgCancel.setOnClickListener(this);
		} catch (Exception ex) {
			ErrorLogger.logError(TAG, "onClick", ex.getMessage());
		}
	}

	/**
	 * Formats today's date as day-month-year with two-digit day and month.
	 */
	private String getCurrentDate() {
		Calendar cal;
		cal = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("dd-MM-yyyy");
		return sf.format(cal.getTime());
	}

	/**
	 * Reparses a date string from one pattern into another, for example from dd-MM-yyyy into
	 * yyyy-MM-dd for the server. If parsing fails, it logs the error and returns the input
	 * unchanged.
	 */
	private String getFormattedDate(String _date, String _formatFrom,
			String _formatTo) {
		String formattedDate;
		try {
			SimpleDateFormat inputFormat = new SimpleDateFormat(_formatFrom);
			SimpleDateFormat outputFormat = new SimpleDateFormat(_formatTo);
			Date date = inputFormat.parse(_date);
			formattedDate = outputFormat.format(date);
		} catch (Exception ex) {
			formattedDate = _date;
			ErrorLogger.logError(TAG, "getFormattedDate", ex.getMessage());
		}
		return formattedDate;
	}

	private void changeLocationSearch() {
		Intent intent = new Intent(mContext, LocationSearchActivity.class);
		startActivityForResult(intent,
				DealsLocatorConstants.LOCATION_SEARCH_CODE);
	}

	/**
	 * Keeps list order, so spinner positions line up with indexes into categories and
	 * subCategories, which the listener and validateUserInput rely on. A null list gives null.
	 */
	private String[] categoryToArray(ArrayList<Category> categories) {

		if (categories != null) {
			String[] names = new String[categories.size()];

			for (int count = 0; count < categories.size(); ++count) {
				names[count] = categories.get(count).getCategoryName();
			}
			return names;
		} else {
			return null;
		}
	}

	@SuppressLint("NewApi")
	private void showCalendar(final String _action) {
		final Calendar cal = Calendar.getInstance();

		DatePickerDialog.OnDateSetListener onDateSetListner = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int _year,
					int _monthOfYear, int _dayOfMonth) {
				// The picker's month is zero-based. Values below 10 get a leading zero so the text
				// matches dd-MM-yyyy; day 7 with month index 2 gives "07" and "03".
				int month = _monthOfYear + 1;

				if (_dayOfMonth >= 1 && _dayOfMonth <= 9) {
					day = "0" + _dayOfMonth;
				} else {
					day = String.valueOf(_dayOfMonth);
				}

				if (month >= 1 && month <= 9) {
					mon = "0" + month;
				} else {
					mon = String.valueOf(month);
				}
				year = String.valueOf(_year);

				// Callers pass "startDate" or "endDate", which are compared ignoring case.
				if (_action.equalsIgnoreCase("startdate")) {
					txtStartDate.setText(day + "-" + mon + "-" + year);
				} else if (_action.equalsIgnoreCase("enddate")) {
					txtEndDate.setText(day + "-" + mon + "-" + year);
				}
			}

		};
		DatePickerDialog datePickDiag = new DatePickerDialog(getActivity(),
				onDateSetListner, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		if (_action.equalsIgnoreCase("startdate")) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				datePickDiag.getDatePicker().setMinDate(
						cal.getTimeInMillis());

			} else {
				final int minYear = cal.get(Calendar.YEAR);
				final int minMonth = cal.get(Calendar.MONTH);
				final int minDay = cal.get(Calendar.DAY_OF_MONTH);

				DatePicker datePicker = new DatePicker(mContext);
				datePicker.init(minYear, minMonth, minDay,
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view, int year,
									int month, int day) {
								Calendar newDate = Calendar.getInstance();
								newDate.set(year, month, day);
								Calendar calendar = new GregorianCalendar();
								if (calendar.after(newDate)) {
									view.init(minYear, minMonth, minDay, this);
								}
							}
						});
				Log.w(TAG,
						"API Level < 11 so not restricting date range...");
			}
		} else if (_action.equalsIgnoreCase("endDate")) {

			int dayNum;
			int monthNum;
			int yearNum;

			// monthNum is 1-based here, matching the picked "mon" value
			if (day != null) {
				dayNum = Integer.parseInt(day);
				monthNum = Integer.parseInt(mon);
				yearNum = Integer.parseInt(year);
			} else {
				dayNum = cal.get(Calendar.DAY_OF_MONTH);
				monthNum = cal.get(Calendar.MONTH) + 1;
				yearNum = cal.get(Calendar.YEAR);
			}

			Calendar clndr = Calendar.getInstance();
			// Converts back to Calendar's zero-based month; a stored mon of "03" sets month index
			// 2.
			clndr.set(yearNum, monthNum - 1, dayNum); // year,month,Date
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				datePickDiag.getDatePicker().setMinDate(
						clndr.getTimeInMillis());

			} else {
				final int minYear = clndr.get(Calendar.YEAR);
				final int minMonth = clndr.get(Calendar.MONTH);
				final int minDay = clndr.get(Calendar.DAY_OF_MONTH);

				DatePicker datePicker = new DatePicker(mContext);
				datePicker.init(minYear, minMonth, minDay,
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view, int year,
									int month, int day) {
								Calendar newDate = Calendar.getInstance();
								newDate.set(year, month, day);
								Calendar calendar = new GregorianCalendar();
								if (calendar.after(newDate)) {
									view.init(minYear, minMonth, minDay, this);
								}
							}
						});
				Log.w(TAG,
						"API Level < 11 so not restricting date range...");
			}
		}
		datePickDiag.show();

	}

	/**
	 * Fills the deal and its location field by field and collects the names of missing fields,
	 * separated by commas, plus a separate contact number error. It then shows the errors or
	 * starts a save task. Valid fields are written to the deal even when others fail. A
	 * subcategory spinner with no entries reports position -1, and the get call then throws, which
	 * onClick logs.
	 */
	private void validateUserInput() {
		String errorMessage = "";
		String errorMsgBlank = "";
		String errorMsgContact = "";

		int selCategoryIndex = catSpinner.getSelectedItemPosition();
		Category selCategory = categories.get(selCategoryIndex);
		selCategoryIndex = subCatSpinner.getSelectedItemPosition();
		Category selSubCategory = subCategories.get(selCategoryIndex);
		deal.setCategory(selCategory);
		deal.setSubCategory(selSubCategory);
		String dealDescription = txtDealDescription.getText().toString().trim();
		String startDate = txtStartDate.getText().toString().trim();
		String endDate = txtEndDate.getText().toString().trim();
		String location = txtLocation.getText().toString().trim();
		String locality = txtLocality.getText().toString().trim();
		String storeAddress = txtAddress.getText().toString().trim();
		String phoneNumber = txtContactNumber.getText().toString().trim();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		Date start_date = null;
		Date end_date = null;
		Date today_date = new Date(System.currentTimeMillis());
		try {
			// Both dates are parsed in one try, so a bad start date also leaves end_date null even
			// when the end text is valid; the end date is then checked only when the start date
			// parsed.
			start_date = formatter.parse(startDate);
			end_date = formatter.parse(endDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		if (deal == null) {
			deal = new Deal();
		}

		if (dealDescription.equals("")) {
			errorMsgBlank += getResources().getString(
					R.string.s_deal_description);
			errorMsgBlank += ",";
		} else {
			deal.setDealDescription(dealDescription);
		}

		if (startDate.equals("") || start_date == null) {
			errorMsgBlank += getResources().getString(R.string.s_start_date);
			errorMsgBlank += ",";
		} else {
			deal.setStartDate(getFormattedDate(startDate, "dd-MM-yyyy",
					"yyyy-MM-dd"));
		}

		// endDate is parsed before this check, so an unparsable end date leaves end_date null and
		// counts as missing; compareTo returns -1 only when the end date falls before the start
		// date, so an equal start and end date passes.
		if (endDate.equals("") || (start_date != null
				&& (end_date == null || end_date.compareTo(start_date) == -1))) {
			errorMsgBlank += getResources().getString(R.string.s_end_date);
			errorMsgBlank += ",";
		} else {
			deal.setEndDate(getFormattedDate(endDate, "dd-MM-yyyy", "yyyy-MM-dd"));
		}

		// Location, locality and store address are checked only when adding; an edit keeps the
		// existing location and changes only its contact number.
		if (mAction.equalsIgnoreCase(ACTION_ADD_DEAL)) {

			if (location.equals("")) {
				errorMsgBlank += getResources().getString(
						R.string.s_deal_location);
				errorMsgBlank += ",";
			} else {
				dealLocation.setLocationAddress(location);
			}

			if (locality.equals("")) {
				errorMsgBlank += getResources().getString(
						R.string.s_location_locality);
				errorMsgBlank += ",";
			} else {
				dealLocation.setLocality(locality);
			}

			// A non-empty store address replaces the location text as the saved address, while the
			// coordinates still come from the location lookup.
			if (storeAddress.equals("")) {
				dealLocation.setLocationAddress(location);
			} else {
				dealLocation.setLocationAddress(storeAddress);
			}
		}

		// Drops the trailing comma, so "A,B," becomes "A,B" before the required-field text is
		// appended.
		if (errorMsgBlank.lastIndexOf(",") != -1) {
			errorMsgBlank = errorMsgBlank.substring(0,
					errorMsgBlank.length() - 1);
		}

		if (errorMsgBlank.length() > 0) {
			errorMsgBlank = errorMsgBlank + " "
					+ getResources().getString(R.string.s_required_field);
		}

		String contactNumber = phoneNumber;
		// Accepts any trimmed text of 10 or 11 characters, spaces and symbols included. An empty
		// field clears the number, and any other length is an error.
		if (contactNumber.length() == 10 || contactNumber.length() == 11) {
			dealLocation.setContactNumber1(contactNumber);
		} else {
			if (contactNumber.length() == 0) {
				dealLocation.setContactNumber1("");
			} else {
				errorMsgContact += getResources().getString(
						R.string.s_contact_number);
				errorMsgContact += "\n";
			}
		}

		if (errorMsgBlank.length() > 0 || errorMsgContact.length() > 0) {
			// When only the contact number is wrong, the message starts with a line break because
			// errorMsgBlank is empty.
			errorMessage = errorMsgBlank + "" + "\n" + errorMsgContact;
		}

		// On success the progress dialog stays open until the task chain that ends the save closes
		// it.
		if (errorMessage.length() == 0) {

			deal.setDealLocation(dealLocation);
			progressDialog = ProgressDialog.show(mContext, "Please wait",
					"Saving information...", true);
			if (mAction.equalsIgnoreCase(ACTION_ADD_DEAL)) {
				new submitDeal().execute(deal);
			} else {
				// Removes the server address from a full image URL so a server-relative path is
				// sent back; a missing URL is sent as an empty string.
				if (deal.getImageUrl() != null) {
					String url = deal.getImageUrl();
					url = url.replace(DealsLocatorSettings.SERVER_IP, "");
					deal.setImageUrl(url);
				} else {
					deal.setImageUrl("");
				}
				new updateDealtask().execute(deal);
			}

		} else {
			errorMessage = getResources().getString(R.string.s_all_required)
					+ "\n" + errorMessage;
			showMessageDialog(errorMessage);
		}
	}

	/**
	 * Shows the message with a single OK button that only closes the dialog.
	 */
	private void showMessageDialog(String _msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(_msg);
		alertDialog
				.setButton("OK", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * Fetches place suggestions off the UI thread. An exception is logged and gives null, and
	 * onPostExecute then only closes the progress dialog without showing a list.
	 */
	private class LoadLocations extends
			AsyncTask<String, Void, PlacesAutocompleteList> {

		protected PlacesAutocompleteList doInBackground(String... addresses) {
			PlacesAutocompleteList result = null;

			if (isCancelled()) {
				result = null;
			} else {
				try {
					String address = addresses[0];
					result = facade.getLocationSearchSuggestions(address);
				} catch (Exception ex) {
					facade.logError(TAG, "AsyncTask:LoadLocations",
							ex.getMessage());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(PlacesAutocompleteList result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			if (result != null) {
				showLocationsList(result);
			}
		}
	}

	/**
	 * Lists the prediction descriptions in order, so the tapped index also selects the matching
	 * prediction's reference. The chosen text goes into the field and the location, and the
	 * reference is then geocoded.
	 */
	protected void showLocationsList(
			final PlacesAutocompleteList placesAutocompleteList) {
		ArrayList<String> addresses = new ArrayList<String>();
		for (PlacesAutocompleteList.PlaceAutoComplete placeAutoComplete : placesAutocompleteList.predictions) {
			addresses.add(placeAutoComplete.description);
		}

		final CharSequence[] items = addresses.toArray(new String[addresses
				.size()]);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.drawable.icon_loc);
		builder.setTitle("Did you mean:");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String locationKey = placesAutocompleteList.predictions.get(
						item).reference;
				String location = items[item].toString();
				txtLocation.setText(location);
				dealLocation.setLocationAddress(location);
				new findGeoCodes().execute(locationKey);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Resolves a place reference to a GeoPoint in the background. A null result leaves the
	 * previous coordinates on dealLocation.
	 */
	private class findGeoCodes extends AsyncTask<String, Void, GeoPoint> {

		@Override
		protected GeoPoint doInBackground(String... params) {
			GeoPoint result = null;
			if (isCancelled()) {
				result = null;
			} else {
				try {
					String referenceKey = params[0];
					facade.logInfo(TAG, "AsyncTask:findGeoCodes",
							"referenceKey :" + referenceKey);
					result = facade.getGeolocationByReferenceKey(referenceKey);
				} catch (Exception ex) {
					facade.logError(TAG, "AsyncTask:LoadLocations",
							ex.getMessage());
				}
			}
			return result;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(GeoPoint result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			if (result != null) {
				// GeoPoint holds microdegrees; dividing by one million gives degrees, so 12971600
				// becomes 12.9716.
				dealLocation
						.setLongitude(result.getLongitudeE6() / 1.0E6);
				dealLocation
						.setLatitude(result.getLatitudeE6() / 1.0E6);
			}
		}
	}

	/**
	 * Linear search that returns the first matching position, or 0 when nothing matches or the
	 * list is empty.
	 */
	private int getIndexForCategory(ArrayList<Category> _categories, int catId) {
		for (int index = 0; index < _categories.size(); index++) {
			if (_categories.get(index).getCategoryId() == catId) {
				return index;
			}
		}
		return 0;
	}

	/**
	 * Posts a new deal using the organisation and subscription ids from subscription and the
	 * active user's id, so subscription must be set; the result is the new deal's id.
	 */
	private class submitDeal extends AsyncTask<Deal, Void, Integer> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Deal... deal) {
			Integer dealId = 0;
			MerchantDao merchantDao = new MerchantDao();
			int orgID = subscription.getOrg_id();
			int subscriptionID = subscription.getSubscriptionId();
			int userID = SocializeUtils.getActiveUser(mContext).getUserId();
			dealId = merchantDao.postDealData(orgID, subscriptionID, userID,
					deal[0]);
			return dealId;
		}

		@Override
		protected void onPostExecute(Integer dealId) {
			super.onPostExecute(dealId);
			// A non-positive id counts as failure.
			if (dealId > 0) {
				// With a new image, the upload runs next and the progress dialog stays open until
				// it finishes; otherwise the flow ends here.
				if (imagePath != null && ImageChanged) {
					new UploadImage().execute(imagePath, String.valueOf(dealId));
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					notifyFragment.notifyActivity("dealAdded");
				}

			} else {
				progressDialog.dismiss();
				notifyFragment.notifyActivity("dealFail");
			}
		}
	}

	/**
	 * Sends the edited deal with the same organisation, subscription and user ids as submitDeal
	 * and reports success as a Boolean.
	 */
	private class updateDealtask extends AsyncTask<Deal, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Deal... deal) {

			MerchantDao merchantDao = new MerchantDao();
			int orgID = subscription.getOrg_id();
			int subscriptionID = subscription.getSubscriptionId();
			int userID = SocializeUtils.getActiveUser(mContext).getUserId();
			return merchantDao.updateDeal(orgID, subscriptionID, userID,
					deal[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (imagePath != null && ImageChanged) {
					// The update returns no id, so the edited deal's own id identifies the image.
					new UploadImage().execute(imagePath,
							String.valueOf(deal.getDealId()));
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					notifyFragment.notifyActivity("dealUpdated");
				}

			} else {
				progressDialog.dismiss();
				notifyFragment.notifyActivity("dealFail");
			}
		}
	}

	/**
	 * Uploads the picked file for a saved deal. Its parameters are the file path and the deal id
	 * as a string; an exception is printed and gives a null status.
	 */
	private class UploadImage extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			// This local path shadows the field and comes from the execute arguments.
			String imagePath = params[0];
			String dealId = params[1];
			MerchantDao merchantdao = new MerchantDao();
			String responseStatus = null;
			try {
				responseStatus = merchantdao.uploadImage(dealId,
						subscription.getOrg_id(), imagePath);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return responseStatus;
		}

		@Override
		protected void onPostExecute(String _serverResponse) {
			super.onPostExecute(_serverResponse);

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The deal is already saved, so success is reported before the upload status is
			// checked: a failed upload, or none at all, still completes the add or edit flow.
			if (mAction.equals(ACTION_ADD_DEAL)) {
				notifyFragment.notifyActivity("dealAdded");
			} else {
				notifyFragment.notifyActivity("dealUpdated");
			}

			// The response is split on "~" as status and message.
			if (_serverResponse != null && !_serverResponse.equals("")) {
				String[] response = _serverResponse.split("~");
				String message = null;

				// A "200" status keeps the text after the separator; any other status logs it as
				// an upload error.
				if (response[0].equals("200")) {
					message = response[1];
				} else {
					ErrorLogger
							.logInfo("DisplayEarning", "onPostExecute",
									"Error while uploading " + response[1]);
				}
			}
		}
	}
}
