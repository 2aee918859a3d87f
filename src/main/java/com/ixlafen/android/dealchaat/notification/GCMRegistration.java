/*
 * Registers the device with GCM and passes the resulting id to the app's server. register() starts
 * RegisterDeviceToGCM, whose blocking register call runs off the main thread. On success, it saves
 * the registered flag and id in UserPreferences and chains UpdateDeviceInformation to upload the
 * id. Both tasks use the Context given to the constructor.
 */
package com.ixlafen.android.dealchaat.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.UserManager;
import com.ixlafen.android.dealchaat.components.UserPreferences;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.io.IOException;
import java.util.HashMap;

public class GCMRegistration {
	
    private Context mContext;
    private static String TAG = GCMRegistration.class.getSimpleName();
    private RegisterDeviceToGCM registerDeviceToGCM;
    private UpdateDeviceInformation updateDeviceInfo;

    public GCMRegistration(Context _context) {
		super();
		this.mContext = _context;
	}

	/**
	 * The sender id travels in a map under "senderID", the key doInBackground reads back.
	 */
	public void register() {
		
		HashMap<String,String> registrationInfo=new HashMap<>();
    	registrationInfo.put("senderID", DealsLocatorSettings.GCM_SENDER_ID);
		
		registerDeviceToGCM = new RegisterDeviceToGCM();
		registerDeviceToGCM.execute(registrationInfo);
	}
    
	private class RegisterDeviceToGCM extends AsyncTask<HashMap<String,String>, Void, HashMap<String,String>> {

		private GoogleCloudMessaging gcmObj;
        private String regId;
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HashMap<String,String> doInBackground(HashMap<String,String>... params) {
			
			HashMap<String, String> result = new HashMap<>();

            String senderID = params[0].get("senderID");
            
            try {
                // The GCM instance is created lazily and reused by this task object.
                if (gcmObj == null) {
                    gcmObj = GoogleCloudMessaging
                            .getInstance(mContext);
                }
                // register is a blocking network call, which is why it runs in doInBackground; an
                // IOException falls to the catch block.
                regId = gcmObj.register(senderID); 
                
                result.put("status", "1");
                result.put("registrationId", regId);
                result.put("msg", "Device has been successfully registered in GCM server.");
                
            } catch (IOException ex) {
            	// Failure is reported in the same map shape, with status "-1", an empty id and the
            	// exception message.
            	result.put("status", "-1");
            	result.put("registrationId", "");
            	result.put("msg", ex.getMessage());
            }
            return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> _result) {
			
			if(_result!=null){
				
				String status = _result.get("status");
				String regId = _result.get("registrationId");
				String msg = _result.get("msg");
				
				if(status != "-1"){
					// The id is stored locally before the upload starts, so it is kept even if the
					// server update fails.
					UserPreferences.setDeviceRegistered(mContext, true);
					UserPreferences.setGCMRegistrationID(mContext, regId);
					
					updateDeviceInfo = new UpdateDeviceInformation();
					updateDeviceInfo.execute(regId);
				}
				else{
					// valueOf guards against a null message in the log call.
					Log.e(TAG, String.valueOf(msg));
				}
			}
			
		}
		
	}
	
	
	/**
	 * Sends the registration id to the app's server through UserManager; any exception is logged
	 * via ErrorLogger and turned into false.
	 */
	private class UpdateDeviceInformation extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			
			Boolean response;

            String registrationId = params[0];
            
            try {
                // Sending registration id to our server
            	UserManager userManager = new UserManager(mContext);
                response = userManager.updateC2dmRegistrationIdOnServer(registrationId);
            } catch (Exception e) {
                ErrorLogger.logError("C2dmreciever", "taskNotifyIdToServer", e.getMessage());
                response = false;
            }

            return response;
		}

		@Override
		protected void onPostExecute(Boolean _result) {
			// The server response is only logged and changes no stored state.
			Log.i(TAG, "Response from dealchaat server : "+_result);
		}
		
	}
	
	
}
