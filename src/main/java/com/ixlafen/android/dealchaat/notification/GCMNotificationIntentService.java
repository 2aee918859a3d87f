/*
 * Turns incoming GCM intents into promo notifications. For a regular message, the "msg" extra is
 * parsed as a JSON array and promo details are fetched through NotificationDAOImpl. The promos are
 * then saved through PromoDAO, and one notification is posted only when both steps report "1".
 * onHandleIntent builds a NotifyDataReceived callback, and getMessageFromGCMServer runs
 * GetNotificationDetails' doInBackground and onPostExecute in sequence on the worker thread. The
 * callback picks a single or inbox style from the promo count, and every notification uses one
 * fixed id, so each replaces the last. completeWakefulIntent runs at the end of every normal
 * return from onHandleIntent, including empty extras.
 */
package com.ixlafen.android.dealchaat.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixlafen.android.dealchaat.NotificationActivity;
import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.dataaccess.NotificationDAOImpl;
import com.ixlafen.android.dealchaat.dataaccess.PromoDAO;
import com.ixlafen.android.dealchaat.models.Promo;
import com.ixlafen.android.dealchaat.models.ResultStatus;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class GCMNotificationIntentService extends IntentService {

	private static String TAG = GCMNotificationIntentService.class
			.getSimpleName();

	/**
	 * Both fields are replaced on each sendNotification call and hold no state between messages.
	 */
	private NotificationCompat.Builder mNotifyBuilder;
	private NotificationManager mNotificationManager;

	private NotifyDataReceived mNotifyDataReceived;
	private GetNotificationDetails mGetNotificationDetails;

	/**
	 * normal is used for exactly one promo and expandable for more than one.
	 */
	private enum NOTIFICATION_TYPE {
		normal, expandable
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public GCMNotificationIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

				// Send-error and deleted messages reach getMessageFromGCMServer with no callback,
				// and it acts only on MESSAGE_TYPE_MESSAGE, so nothing is posted for them.
				getMessageFromGCMServer(messageType, extras, null);

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

				getMessageFromGCMServer(messageType, extras, null);

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// If it's a regular GCM message, do some work.
				mNotifyDataReceived = new NotifyDataReceived() {
					@Override
					public void onDataReceived(ArrayList<Promo> _promos) {
						// A null or empty list posts nothing, one promo gives the normal style and
						// two or more give the inbox style.
						if (_promos != null) {

							if (_promos.size() == 1) {
								sendNotification(NOTIFICATION_TYPE.normal, _promos);
							} else if (_promos.size() > 1) {
								sendNotification(NOTIFICATION_TYPE.expandable, _promos);
							}
						}

					}
				};

				getMessageFromGCMServer(messageType, extras, mNotifyDataReceived);

			}
		}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Expects a non-empty list, since the normal branch reads element 0 and the inbox branch
	 * formats from the arrays.
	 */
	private void sendNotification(NOTIFICATION_TYPE _notificationType,
			ArrayList<Promo> _promos) {

		Intent resultIntent = new Intent(this, NotificationActivity.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(GCMNotificationIntentService.this, 0, resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mNotifyBuilder = new NotificationCompat.Builder(this);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int noOfPromos = _promos.size();
		// desc, orgName and orgIds are parallel arrays, so index i in each describes the same
		// promo in list order.
		String[] desc = new String[noOfPromos];
		String[] orgName = new String[noOfPromos];
		int[] orgIds = new int[noOfPromos];

		for (int i = 0; i < _promos.size(); i++) {
			desc[i] = _promos.get(i).getPromoDesc();
			orgIds[i]=_promos.get(i).getOrganisationID();
			orgName[i] = _promos.get(i).getOrganisationName();
		}
		
		// For organisation ids {5, 5, 9} this gives 2.
		int noOfUniqueOrgID = getDistinctElementCount(orgIds);

		String title;

		if (_notificationType == NOTIFICATION_TYPE.normal) {

			title = _promos.get(0).getOrganisationName();
			_promos.get(0).getOrganisationLogo();

			mNotifyBuilder.setContentTitle(title);
			mNotifyBuilder.setContentText(desc[0]);

			mNotifyBuilder.setSmallIcon(R.drawable.ic_stat_notify);

			Bitmap bm_logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_large);
			mNotifyBuilder.setLargeIcon(bm_logo);
			
		} else if (_notificationType == NOTIFICATION_TYPE.expandable) {
			
			// The expandable style uses a fixed app title instead of a merchant name, because
			// several merchants may be listed.
			title = "DealChaat";
			mNotifyBuilder.setSmallIcon(R.drawable.ic_stat_notify);

			Bitmap bm_logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notify_large);
			mNotifyBuilder.setLargeIcon(bm_logo);

			// With three promos from ids {5, 5, 9} this reads "3 promos from 2 merchants."; if all
			// share one id, only "3 promos " is used.
			String SummaryText = noOfPromos + " promos ";
			if(noOfUniqueOrgID>1)
				SummaryText+="from "+noOfUniqueOrgID+" merchants.";
			
			NotificationCompat.InboxStyle inboxStyle = getInboxStyle(desc, orgName,
					title, SummaryText);
			mNotifyBuilder.setStyle(inboxStyle);
		}

		mNotifyBuilder.setContentIntent(resultPendingIntent);
		
		int defaults = 0;
		// Lights, vibration and sound defaults are combined into one flag set with bitwise OR.
		defaults = defaults | Notification.DEFAULT_LIGHTS;
		defaults = defaults | Notification.DEFAULT_VIBRATE;
		defaults = defaults | Notification.DEFAULT_SOUND;
		mNotifyBuilder.setDefaults(defaults);

		// Tapping opens NotificationActivity and dismisses the notification; FLAG_UPDATE_CURRENT
		// with request code 0 reuses one PendingIntent for every post.
		mNotifyBuilder.setAutoCancel(true);
		mNotifyBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

		mNotifyBuilder.build();

		Notification notification = mNotifyBuilder.build();
		// Public visibility shows the full content on the lock screen.
		notification.visibility = Notification.VISIBILITY_PUBLIC;
		// Because the id is fixed, a new batch of promos replaces any earlier notification still
		// showing.
		mNotificationManager.notify(DealsLocatorSettings.GCM_NOTIFICATION_ID, notification);
	}

	private NotificationCompat.InboxStyle getInboxStyle(String[] _lines, String[] _orgNames,
			String _contentTitle, String _summaryText) {

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		// At most three lines are shown
		for (int i = 0; i < _lines.length; i++) {
			// With five promos, lines for indices 0, 1 and 2 are added, while the summary text
			// still counts all five.
			inboxStyle.addLine(_orgNames[i] + " : " + _lines[i]);
			if (i == 2)
				break;
		}

		// Null title or summary is skipped, so the style keeps its default.
		if (_contentTitle != null)
			inboxStyle.setBigContentTitle(_contentTitle);

		if (_summaryText != null)
			inboxStyle.setSummaryText(_summaryText);

		inboxStyle.build();

		return inboxStyle;
	}

	/**
	 * Counts each value only at its first occurrence by scanning earlier positions, which is
	 * quadratic but small for notification batches; length 0 or 1 returns the length directly.
	 */
	private int getDistinctElementCount(int[] orgIds) {

		int count = 0;

		if (orgIds.length > 1) {
			for (int i = 0; i < orgIds.length; i++) {
				boolean isDuplicate = false;
				// Only positions before i are checked, so the first copy of a value is counted and
				// later copies are not.
				for (int j = 0; j < i; j++) {
					if (orgIds[i] == orgIds[j]) {
						isDuplicate = true;
						break;
					}
				}
				if (!isDuplicate) {
					count++;
				}
			}
		} else {
			count = orgIds.length;
		}
		return count;
	}

	private void getMessageFromGCMServer(String _msgType, Bundle extras,
			NotifyDataReceived _callBack) {

		// Only regular messages with a non-null bundle are processed; the other types fall through
		// with no effect.
		if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(_msgType)
				&& extras != null) {

			String messages = extras.getString("msg");

			try {
				JSONArray jsonMessages = new JSONArray(messages);

				// Run on this service's worker thread, so the promos are stored and the notification
				// posted before onHandleIntent releases the wake lock.
				mGetNotificationDetails = new GetNotificationDetails(_callBack);
				mGetNotificationDetails.onPostExecute(mGetNotificationDetails.doInBackground(jsonMessages));

			} catch (JSONException e) {
				// A malformed "msg" payload is only printed, so no promos are stored or shown.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Its methods are called directly on the service thread, so the AsyncTask threading is not
	 * used here.
	 */
	private class GetNotificationDetails extends
			AsyncTask<JSONArray, Void, HashMap<String, Object>> {

		/**
		 * May be null, in which case promos are still stored but nothing is posted.
		 */
		NotifyDataReceived notifyDataReceived;

		public GetNotificationDetails(NotifyDataReceived _notifyDataReceived) {
			this.notifyDataReceived = _notifyDataReceived;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, Object> doInBackground(JSONArray... params) {
			NotificationDAOImpl notificationDAO = new NotificationDAOImpl();
			return notificationDAO.getPromoDetailsByMerchants(params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> _result) {
			if (_result != null) {

				// The result map carries "responseCode", "message" and "data", and only code "1"
				// continues.
				String responseCode = _result.get("responseCode").toString();
				_result.get("message").toString();

				if (responseCode.equals("1")) {

					// Unchecked cast, because the map holds Object values.
					ArrayList<Promo> promos = (ArrayList<Promo>) _result
							.get("data");

					PromoDAO promoDAO = new PromoDAO(
							getApplicationContext());
					// Promos are saved before the callback, and the callback fires only if the
					// save status is also "1".
					ResultStatus status = promoDAO.addPromo(promos);

					if (status != null
							&& status.getStatus().toString().equals("1")
							&& notifyDataReceived != null
							&& notifyDataReceived instanceof NotifyDataReceived) {

						notifyDataReceived.onDataReceived(promos);

					}
				}
			}
		}

	}

	/**
	 * Receives the stored promos once fetching and saving succeed, and decides how they are shown.
	 */
	public interface NotifyDataReceived {

		void onDataReceived(ArrayList<Promo> _promos);

	}

}
