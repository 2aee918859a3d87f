/*
 * Lets the user search for an address in the system search dialog and passes the result back to
 * its caller. The dialog opens as soon as the activity is created, and cancelling it finishes the
 * activity. A search delivered through onNewIntent becomes a result intent aimed at
 * HomeViewActivity, after which the activity finishes.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ixlafen.android.dealchaat.activities.support.Facade;

public class LocationSearchActivity extends Activity {

	private Facade facade;
	private final String TAG = "DealChaat:LocationSearchActivity";
	String updateLoc = null;
	RelativeLayout locationSearchView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.facade = new Facade(this);
		setContentView(R.layout.locationsearch);
		locationSearchView = (RelativeLayout)findViewById(R.id.locationSearchView);
		
		SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		
		sm.setOnCancelListener(new SearchManager.OnCancelListener(){

			@Override
			public void onCancel() {
				Log.e(TAG,"search cancel");
				finish();
			}
			
		});
		// Opens the search dialog at once instead of waiting for the user to ask.
		onSearchRequested();
		
		
	}

	
	@Override
	public void onNewIntent(Intent intent){
		Log.e(TAG, "onNewIntent");
		// Stores the intent so that later getIntent calls return the search and not the launching
		// intent.
		setIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.e(TAG, "activity result");

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Handling intent data
	 */
	private void handleIntent(Intent intent) {

		// Without a data string, the typed query extra is sent back with action searchAddress.
		// With a data string, as a suggestion can supply, that string is sent as the address with
		// action findGeoLocation. Both return RESULT_OK and finish.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			facade.logInfo(TAG,"handleIntent","ACTION_SEARCH");
			try{
				String address = intent.getDataString();
				if(address ==null){
					address = intent.getStringExtra("query");
					Intent myIntent = new Intent(this,HomeViewActivity.class);
	            	myIntent.setAction("searchAddress");
	            	myIntent.putExtra("address", address);
	            	setResult(RESULT_OK, myIntent);
	            	finish();
				}
				else{
					Intent myIntent = new Intent(this,HomeViewActivity.class);
					myIntent.setAction("findGeoLocation");
		        	myIntent.putExtra("address", address);
		        	setResult(RESULT_OK, myIntent);
		        	finish();
					
				}
			}catch(Exception ex){
				
			}
		}
	}

	
}
