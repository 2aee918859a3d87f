/*
 * Sends device registration, location updates, session requests and user deal actions to the deal
 * server over HTTP, and turns the replies into a boolean or a session id. Each public method
 * builds form name/value pairs and targets a URL made of the configured server address, the
 * Android request path and an endpoint name. It then reads the reply body through
 * readIncomingData. Except for registration, the reply is parsed as a JSON object whose status
 * field decides success, and a msg field is logged on failure. No client or connection is kept
 * between calls; the only instance state is the endpoint name strings.
 */
package com.ixlafen.android.dealchaat.dataaccess;

import android.location.Location;

import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDaoImpl implements UserDao{
	
	private static final String TAG =UserDaoImpl.class.getSimpleName();
	/**
	 * Endpoint names; those used below are appended to the server address and Android request path
	 * to form a request URL.
	 */
	private String METHOD_VALIDATE_SUBSCRIPTION_CODE="isValidSubscriptionCode";
	private String METHOD_REGISTER_ANDROID_USER="registerAndroidUser";
	private String METHOD_UPDATE_DEVICE_LOCATION="updateDeviceLocation";
	private String METHOD_START_USER_SESSION="createUserSession";
	private String METHOD_SAVE_USER_ACTION="saveUserAction";
	private String METHOD_SAVE_USER_AD_ACTION = "saveAdAction";
	private String METHOD_REFERRAL_INFO="";
	
	
	
	
	/**
	 * Registers the device by POSTing its details as a URL-encoded form to the registerAndroidUser
	 * endpoint, with a slash between the request path and the endpoint name. The reply body is
	 * only logged, never parsed.
	 */
	public boolean sendDeviceInfoToServer(String deviceId,String modelNumber,
			String androidversion,String appVersion,String manufacturerName,String c2dmRegistrationId,
			String email,String installationSource,HashMap<String, String> referralParams)throws Exception
	{
		
		HttpClient client = new DefaultHttpClient();
		String url = DealsLocatorSettings.SERVER_IP+DealsLocatorSettings.ANDROID_REQUEST_URL+"/"+METHOD_REGISTER_ANDROID_USER;
		HttpPost post = new HttpPost(url);
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// String.valueOf turns a null registration id or manufacturer name into the text null,
		// while the other fields keep a null value as it is.
		BasicNameValuePair registrationIdValue = new BasicNameValuePair("registrationId", String.valueOf(c2dmRegistrationId));
		BasicNameValuePair deviceIdValue = new BasicNameValuePair("deviceId",deviceId);
		BasicNameValuePair modelNumberValue = new BasicNameValuePair("modelNumber",modelNumber);
		BasicNameValuePair androidVersionValue = new BasicNameValuePair("androidVersion",androidversion);
		BasicNameValuePair manufacturerNameValue = new BasicNameValuePair("manufacturerName", String.valueOf(manufacturerName));
		BasicNameValuePair emailValue = new BasicNameValuePair("email",email);
		BasicNameValuePair sourceValue = new BasicNameValuePair("source",installationSource);
		BasicNameValuePair appVersionValue = new BasicNameValuePair("dealchaatVersion", appVersion);
		
		// Referral pairs are added only when a map is given; HashMap.get yields null for any utm
		// key the map lacks, so that pair then carries a null value.
		if (referralParams!=null) {
			BasicNameValuePair utmSource = new BasicNameValuePair("utm_source", referralParams.get("utm_source"));
			BasicNameValuePair utm_medium = new BasicNameValuePair("utmMedium", referralParams.get("utm_medium"));
			BasicNameValuePair utmTerm = new BasicNameValuePair("utm_term", referralParams.get("utm_term"));
			BasicNameValuePair utmContent = new BasicNameValuePair("utmContent", referralParams.get("utm_content"));
			BasicNameValuePair utmCampaign = new BasicNameValuePair("utmCampaign", referralParams.get("utm_campaign"));
			nameValuePairs.add(utmSource);
			nameValuePairs.add(utm_medium);
			nameValuePairs.add(utmTerm);
			nameValuePairs.add(utmContent);
			nameValuePairs.add(utmCampaign);
		}
		nameValuePairs.add(registrationIdValue);
		nameValuePairs.add(deviceIdValue);
		nameValuePairs.add(modelNumberValue);
		nameValuePairs.add(androidVersionValue);
		nameValuePairs.add(manufacturerNameValue);
		nameValuePairs.add(emailValue);
		nameValuePairs.add(sourceValue);
		nameValuePairs.add(appVersionValue);
		
		// The form entity is built before the try, so an encoding failure here propagates to the
		// caller instead of producing false.
		post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		// Only an IOException from sending or reading maps to false; a reply with no entity still
		// counts as success.
		try {
			HttpResponse responce=client.execute(post);
			HttpEntity entity = responce.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result=readIncomingData(instream);
				ErrorLogger.logInfo(TAG, "sendDeviceInfoToServer", "Server Responce "+result);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// True once the server has answered, whatever it replied.
		return true;
	}
	
	/**
	 * Reports the device location. The pairs are URL-encoded as UTF-8 and sent as a query string
	 * over HttpURLConnection, so lat 12.5, lng 77.6 and device abc give
	 * requestUrl?lat=12.5&lng=77.6&deviceId=abc. Returns true only when the JSON status equals
	 * true ignoring case.
	 */
	public boolean sendLocationOfUserToServer(String deviceId ,Location location) throws Exception{
		try {
			boolean responce = false;
			// location must not be null, because it is dereferenced here before anything is sent.
			ErrorLogger.logInfo(TAG, "sendLocationOfUserToServer", "sending location: "+"latitude= "+location.getLatitude()+" longitude= "+location.getLongitude());
			String requestUrl=DealsLocatorSettings.SERVER_IP+DealsLocatorSettings.ANDROID_REQUEST_URL+METHOD_UPDATE_DEVICE_LOCATION;
			HttpPost httppost = new HttpPost(requestUrl);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair latitudeValue = new BasicNameValuePair("lat", String.valueOf(location.getLatitude()));
			BasicNameValuePair longitudeValue = new BasicNameValuePair("lng",String.valueOf(location.getLongitude()));
			BasicNameValuePair deviceIdValue= new BasicNameValuePair("deviceId", deviceId);
			
			nameValuePairs.add(latitudeValue);
			nameValuePairs.add(longitudeValue);
			nameValuePairs.add(deviceIdValue);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
			String url= requestUrl+"?"+ paramString;
			ErrorLogger.logInfo(TAG, "sendLocationOfUserToServer", "url"+url);
			// openConnection does not connect yet; the request goes out when getInputStream is
			// called, with both connecting and reading limited to CONNECTION_TIME_OUT.
			HttpURLConnection connection=(HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(DealsLocatorSettings.CONNECTION_TIME_OUT);
			connection.setReadTimeout(DealsLocatorSettings.CONNECTION_TIME_OUT);
			
			if (connection != null) {
				// An HTTP error status makes getInputStream throw, and the catch blocks below pass
				// that exception on unchanged.
				InputStream instream = connection.getInputStream();
				String result=readIncomingData(instream);
				JSONObject jsnObj = new JSONObject(result);
				// getString throws JSONException when status is missing; in the failure branch msg
				// must also be present.
				String status=jsnObj.getString("status");
				// The comparison ignores case, so True or TRUE count as success; any other text,
				// such as false or 0, logs msg and yields false.
				if (status.equalsIgnoreCase("true")) {
					ErrorLogger.logInfo(TAG, "sendLocationOfUserToServer", "server status: "+status);
					responce=true;
				}else {
					ErrorLogger.logInfo(TAG, "sendLocationOfUserToServer", "server status: "+status);
					String errmsg=jsnObj.getString("msg");
					ErrorLogger.logInfo(TAG, "sendLocationOfUserToServer", errmsg);
					responce=false;
				}
			}
			return responce;
		} catch (JSONException e) {
			throw e;
		}catch (Exception e2) {
			throw e2;
		}
	}
	
	/**
	 * Reads the whole body line by line and joins the lines with no separator, so line breaks in
	 * the response are dropped. If reading fails, the error goes to the caller.
	 */
	private String readIncomingData(InputStream instream) throws IOException {
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(instream));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
			instream.close();
		} catch (IOException e) {
			// The message goes to standard output, then the same exception is rethrown so the
			// caller still sees the failure.
			System.out.println(e.getMessage());
			throw e;
		}
		return sb.toString();
	}
	
	/**
	 * Asks the server to open a session for the device at the given location through a POST form,
	 * and returns the sessionId from the JSON reply. Returns 0 when the status is not true or the
	 * reply has no body, so 0 means no session was created.
	 */
	public int getNewSessionId(String deviceId ,Location location) throws Exception{
		try {
			int responce = 0;
			ErrorLogger.logInfo(TAG, "getNewSessionId", "sending location: "+"latitude= "+location.getLatitude()+" longitude= "+location.getLongitude());
			// The fixed query string rides on the URL, while lat, lng and deviceId travel in the
			// POST body.
			String requestUrl=DealsLocatorSettings.SERVER_IP+DealsLocatorSettings.ANDROID_REQUEST_URL+METHOD_START_USER_SESSION+"?XDEBUG_SESSION_START=ECLIPSE_DBGP&KEY=14272854489161";
			HttpPost httppost = new HttpPost(requestUrl);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair latitudeValue = new BasicNameValuePair("lat", String.valueOf(location.getLatitude()));
			BasicNameValuePair longitudeValue = new BasicNameValuePair("lng",String.valueOf(location.getLongitude()));
			BasicNameValuePair deviceIdValue= new BasicNameValuePair("deviceId", deviceId);
			
			nameValuePairs.add(latitudeValue);
			nameValuePairs.add(longitudeValue);
			nameValuePairs.add(deviceIdValue);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponce = httpclient.execute(httppost);
			HttpEntity entity = httpResponce.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result=readIncomingData(instream);
				JSONObject jsnObj = new JSONObject(result);
				String status=jsnObj.getString("status");
				if (status.equalsIgnoreCase("true")) {
					ErrorLogger.logInfo(TAG, "getNewSessionId", "server status: "+status);
					// sessionId is read as text and trimmed before parsing, so " 42 " gives 42;
					// non-numeric text throws NumberFormatException, which propagates to the
					// caller.
					responce= Integer.parseInt(jsnObj.getString("sessionId").trim());
				}else {
					ErrorLogger.logInfo(TAG, "getNewSessionId", "server status: "+status);
					String errmsg=jsnObj.getString("msg");
					ErrorLogger.logInfo(TAG, "getNewSessionId", errmsg);
					responce = 0;
				}
			}
			return responce;
		} catch (JSONException e) {
			throw e;
		}catch (Exception e2) {
			throw e2;
		}
	}
	
	/**
	 * Records a user action on a deal at a location by POSTing device, session, deal, location,
	 * action and short URL as a form. Returns true only when the JSON status equals true ignoring
	 * case, and false otherwise or when the reply has no body.
	 */
	public boolean saveUserDealAction(String deviceId,int sessionId, int dealId, int locationId,
			String action, String shortUrl)throws Exception {
		try {
			boolean responce = false;
			String requestUrl=DealsLocatorSettings.SERVER_IP+DealsLocatorSettings.ANDROID_REQUEST_URL+METHOD_SAVE_USER_ACTION;
			HttpPost httppost = new HttpPost(requestUrl);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair deviceIdValue = new BasicNameValuePair("deviceId", deviceId);
			// Numeric ids are sent as decimal text, so sessionId 7 becomes "7".
			BasicNameValuePair sessionIdValue = new BasicNameValuePair("sessionId", String.valueOf(sessionId));
			BasicNameValuePair dealIdValue = new BasicNameValuePair("dealId",String.valueOf(dealId));
			BasicNameValuePair locationIdValue = new BasicNameValuePair("locationId",String.valueOf(locationId));
			BasicNameValuePair actionValue= new BasicNameValuePair("action", action);
			BasicNameValuePair shortUrlValue= new BasicNameValuePair("shortUrl", shortUrl);

			nameValuePairs.add(deviceIdValue);
			nameValuePairs.add(sessionIdValue);
			nameValuePairs.add(dealIdValue);
			nameValuePairs.add(actionValue);
			nameValuePairs.add(locationIdValue);
			nameValuePairs.add(shortUrlValue);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponce = httpclient.execute(httppost);
			HttpEntity entity = httpResponce.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				String result=readIncomingData(instream);
				// The raw reply is logged before parsing, so a malformed body is still visible in
				// the log when new JSONObject throws JSONException.
				ErrorLogger.logInfo(TAG, "saveUserDealAction", result);
				JSONObject jsnObj = new JSONObject(result);
				String status=jsnObj.getString("status");
				if (status.equalsIgnoreCase("true")) {
					ErrorLogger.logInfo(TAG, "saveUserDealAction", "server status: "+status);
					ErrorLogger.logInfo(TAG, "saveUserDealAction", "shortUrl "+shortUrl);
					ErrorLogger.logInfo(TAG, "saveUserDealAction", "action "+action);
					responce=true;
				}else {
					ErrorLogger.logInfo(TAG, "saveUserDealAction", "server status: "+status);
					String errmsg=jsnObj.getString("msg");
					ErrorLogger.logInfo(TAG, "saveUserDealAction", errmsg);
					responce=false;
				}
			}
			return responce;
		} catch (JSONException e) {
			throw e;
		}catch (Exception e2) {
			throw e2;
		}
	}
}
