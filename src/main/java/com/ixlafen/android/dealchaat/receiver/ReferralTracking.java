/*
 * Handles an incoming broadcast and acts only on the install-referrer action: it URL-decodes the
 * "referrer" extra, splits it into key=value pairs, adds the device id, and, when the network is
 * up, hands the map to a background task. That task sends the map through UserManager and logs the
 * true/false result. The receiver stores its Context in mContext so the inner task can build its
 * UserManager.
 */
package com.ixlafen.android.dealchaat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ixlafen.android.dealchaat.components.UserManager;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ReferralTracking extends BroadcastReceiver{

	private static final String TAG = ReferralTracking.class.getSimpleName();

	private Context mContext = null;
	
	@Override
	public void onReceive(Context _context, Intent _intent) {
		Log.i(TAG, "onReceive called");
		// Stored so the background task, whose methods take no Context, can build its UserManager
		// later.
		this.mContext = _context;
		
		HashMap<String, String> referralParams = new HashMap<String, String>();
		
		try {
			
			Bundle extras = _intent.getExtras();
			Log.i(TAG, "Extra is received");
			if (extras != null) {
				Log.i(TAG, " Bundle is not null");
			    if (extras.containsKey(null)) {
			    	
			    }
			    
			} else {
				Log.i(TAG, " Bundle is null");
			}
		}catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return;
		}
		
		Log.i(TAG, "Getting action from intent");
		// Any other action ends handling here, before the referrer extra is read.
		if(!_intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
		{
			Log.i(TAG, "Action is not same as INSTALL_REFERRER");
			return;
		}
		else
		{
			Log.i(TAG, "Action is same as INSTALL_REFERRER");
		}
		
		String referrer = _intent.getStringExtra("referrer");
		if(referrer == null || referrer.length() == 0)
		{
			Log.i(TAG, "Referrer: is null");
			return;
		}
		Log.i(TAG, "Referrer: "+referrer);
		try
		{
			// A decoding failure, such as a malformed percent escape, ends handling with nothing
			// sent.
			referrer = URLDecoder.decode(referrer, "UTF-8");
			Log.i(TAG, "After decoding referrar is :: "+referrer);
		}catch (UnsupportedEncodingException | IllegalArgumentException ex) 
		{
			Log.i(TAG, "While decoding referrar :: "+ex.getMessage());
			return;
		}
		
		// Example: "a=1&b=2&c&d=1=2" gives a->1 and b->2; "c" (one part) and "d=1=2" (three parts)
		// are dropped, and a repeated key keeps its last value.
		String[] params = referrer.split("&");
		for (String s : params)
		{
			String[] pair = s.split("=");
			if(pair.length == 2)
				referralParams.put(pair[0], pair[1]);
			
		}
		// Without a network the parsed params are dropped; this code has no retry.
		if(Utils.isNetworkAvailable(mContext))
		{
			// Added after parsing, so it replaces any device_id that came in the referrer.
			referralParams.put("device_id", Utils.getDeviceId(_context));
			Log.i(TAG, String.valueOf(referralParams.size()));
			new ReferralInformation().execute(referralParams);
		}
		else
			Log.i(TAG, "Network is unavailable");
			
	}

	private class ReferralInformation extends AsyncTask<HashMap<String, String>, Void, Boolean>{

		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override
		protected Boolean doInBackground(HashMap<String, String>... params)
		{
			// Any exception while sending is reported as false, so onPostExecute always gets a
			// non-null value.
			Boolean response = false;
			UserManager userManager = new UserManager(mContext);
			try
			{
				response = userManager.sendDeviceInfoToServer(params[0]);
				
			}catch (Exception e) 
			{
				e.printStackTrace();
				response = false;
			}
			
			return response;
		}
		
		@Override
		protected void onPostExecute(Boolean _response) 
		{
			Log.i(TAG, "Referral Response : "+_response.toString());
		}
		
	}
}
