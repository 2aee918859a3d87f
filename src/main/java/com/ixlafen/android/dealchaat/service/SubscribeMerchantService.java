/*
 * Uploads merchants whose subscriptions are not yet synced, marks the ones the server accepts as
 * synced in local storage, and then stops itself. onStartCommand reads the non-synced list from
 * the local DAO and, with a network and a non-empty list, starts UpdateSubscribeMerchants;
 * otherwise it stops at once. The task sends the list through the remote DAO in the background. On
 * the main thread it walks the per-merchant results and marks each success by email and code. Each
 * branch of onPostExecute ends in stopSelf, and onDestroy cancels a task that is still running.
 */
package com.ixlafen.android.dealchaat.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantRemoteDAO;
import com.ixlafen.android.dealchaat.dataaccess.SubscribedMerchantsLocalDAOImpl;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;
import com.ixlafen.android.dealchaat.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeMerchantService extends Service {

	/**
	 * The service itself, set in onCreate and cleared in onDestroy; used as the Context for the
	 * DAOs and the network check.
	 */
	private SubscribeMerchantService mContext;
	private UpdateSubscribeMerchants mUpdateMerchants;
	private SubscribedMerchantsLocalDAOImpl localDAO;
	
	private static final String TAG = SubscribeMerchantService.class.getSimpleName();
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		
		return null;
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		
		localDAO = new SubscribedMerchantsLocalDAOImpl(mContext);
		ArrayList<SubscribedMerchant> nonSyncedMerchants = localDAO.getNonSyncedMerchants();
		if(Utils.isNetworkAvailable(mContext))
		{
			if(nonSyncedMerchants != null && nonSyncedMerchants.size() > 0)
			{
				mUpdateMerchants = new UpdateSubscribeMerchants();
				mUpdateMerchants.execute(nonSyncedMerchants);
			}
			else
				stopSelf();
			
		}
		else
		{
			ErrorLogger.logInfo(TAG, "onStartCommand", "Network connection is unavailable");
			stopSelf();
		}
		
		// If the process is killed, the service is not recreated until something starts it again.
		return Service.START_NOT_STICKY;
	}

	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		this.mContext = this;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.mContext = null;
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no results reach a
		// destroyed service.
		if(mUpdateMerchants != null && mUpdateMerchants.getStatus() == AsyncTask.Status.RUNNING)
			mUpdateMerchants.cancel(true);
	}

	private class UpdateSubscribeMerchants extends AsyncTask<ArrayList<SubscribedMerchant>, Void, HashMap<String, Object>>
	{

		@Override
		protected void onPreExecute()
		{
			
		}
		
		@Override	
		protected HashMap<String, Object> doInBackground(ArrayList<SubscribedMerchant>... params) 
		{
			
			HashMap<String, Object> response = null;
			
			// The outer field points to this same task, so this checks for a cancel that came
			// before the upload began.
			if(mUpdateMerchants != null && mUpdateMerchants.isCancelled())
			  return null;
				
			SubscribedMerchantRemoteDAO remoteDAO = new SubscribedMerchantRemoteDAO();
			response = remoteDAO.updateNonSyncedMerchants(params[0]);				

			return response;
		}
		
		
		@Override
		protected void onPostExecute(HashMap<String, Object> _response) 
		{
			if(_response != null)
			{
				// Only an overall status of "1" leads to local updates; any other status stops the
				// service and leaves every merchant non-synced for the next start.
				if(_response.get("status").toString().equals("1"))
				{
					try
					{
						if(_response.get("data") != null)
						{
							JSONArray arrObj = (JSONArray)_response.get("data");
							JSONObject obj = null;
							JSONObject details = null;
							
							// Each entry has its own try block, so a malformed entry is logged and
							// the rest are still handled. Example:
							// {"status":"1","details":{"email":E,"code":C}} calls
							// markSubscribedMerchantSynced(E, C, 1); an entry with status "0"
							// stays non-synced.
							for(int i=0;i<arrObj.length();i++)
							{
								try
								{
									obj = arrObj.getJSONObject(i);
									if(obj.getString("status").toString().equals("1"))
									{
										details = obj.getJSONObject("details");
										// Normally already set in onStartCommand; rebuilt only if
										// it is null.
										if(localDAO == null)
											localDAO = new SubscribedMerchantsLocalDAOImpl(mContext);
										
										localDAO.markSubscribedMerchantSynced(details.getString("email"), details.getString("code"), 1);
										
									}
								}catch(JSONException jsonEx)
								{
									ErrorLogger.logInfo(TAG, "onPostExecute", jsonEx.toString());
								}
							}
						}
							
							
						
					}catch(Exception ex)
					{
						ErrorLogger.logInfo(TAG, "onPostExecute", ex.toString());
					}
					// Runs after the whole array, even if the cast or an entry failed.
					SubscribeMerchantService.this.stopSelf();	
					
				}
				else
				{
					SubscribeMerchantService.this.stopSelf();
				}
			}
			else
			{
				SubscribeMerchantService.this.stopSelf();
			}
			
		}
	}
	
	
}
