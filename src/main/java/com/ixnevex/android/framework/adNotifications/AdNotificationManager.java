/*
 * Shows advertising notifications and keeps an ad push server informed about this device.
 * AskForRegistration posts the device's identifiers to the server on a new thread and stores the
 * registration id in the static registerId. launchNotification later reads that field to build the
 * click and delete URLs, so until registration has run the id is formatted as the text null.
 * launchNotification downloads the icon through loadAdsIcon, which uses a client from
 * newHttpClient. It hands the delete URL to the AdsDelete receiver, which calls deleteAds when the
 * user dismisses the notification.
 */
package com.ixnevex.android.framework.adNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.transport.ConnectionInformation;
import com.ixnevex.android.transport.c2dm.C2DMReceiver;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ixnevex.android.microsoft.wlm.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class AdNotificationManager {

	/**
	 * Path suffixes appended to the resolved ad base URL: icon.png for the image, url for the
	 * click-through redirect.
	 */
	private static final String ICON_TAG = "/icon.png";
	private static final String REDIRECTION_TAG = "/url";
	/**
	 * Notification ids: pushed ads use 255 and other ads 15, so one ad of each kind can be shown
	 * at a time.
	 */
	public static int AD_PUSH_ID = 0XFF;
	public static int AD_MSG_ID = 15;
	private static final String LOG_TAG = "AdNotificationManager";
	private static String SENDER_ID_TAG = "SENDER_ID";
	private static String REG_ID_TAG = "REG_ID";
	private static String APPLICATION_ID_TAG = "APPLICATION_ID";
	private static String PHONE_ID_TAG = "PHONE_ID";
	private static String DEVICE_ID_TAG = "DEVICE_ID";
	private static String LOCALE_TAG = "LOCALE";
	private static String MNC_MCC_TAG = "MNC_MCC";
	private static String APP_URL_TAG = "APP_URL";
	
	/**
	 * Written by AskForRegistration from a background thread and read by launchNotification; it
	 * stays null until a registration attempt runs.
	 */
	private static String registerId = null;

	public static void AskForRegistration(final String adsPushServerURL) {
		Thread askThread = new Thread(new Runnable() {

			@Override
			public void run() {
				DefaultHttpClient httpclient = AdNotificationManager.newHttpClient();
				try {
					// The id is stored before the POST, so the field is set even if the request
					// then fails.
					registerId  = C2DMReceiver.checkIfAlreadyRegistered();
					
					Log.w(LOG_TAG, "RegisterID = " + registerId);
					
					HttpPost httppost = new HttpPost(URI.create(adsPushServerURL));
					httppost.addHeader("Connection", "Close");
					httppost.addHeader("Content-Type",
							"application/x-www-form-urlencoded");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							9);
					nameValuePairs.add(new BasicNameValuePair(SENDER_ID_TAG,
							AppParam.APP_PARAM.get("M_ADS_SENDER_ID")));
					nameValuePairs.add(new BasicNameValuePair(REG_ID_TAG,
							registerId));
					nameValuePairs.add(new BasicNameValuePair(APPLICATION_ID_TAG,
							ConnectionConfiguration.getProperty("ApplicationID")));
					nameValuePairs.add(new BasicNameValuePair(PHONE_ID_TAG,
							ConnectionConfiguration.getProperty("PhoneID")));
					nameValuePairs.add(new BasicNameValuePair(DEVICE_ID_TAG,
							AppParam.APP_PARAM.get("M_APP_DEVICE_ID")));
					nameValuePairs.add(new BasicNameValuePair(LOCALE_TAG,
							Locale.getDefault().toString()));
					// The SIM operator code is sent only when present; with no SIM or an empty
					// value the MNC_MCC field is left out of the form rather than sent empty.
					String simoperator = ConnectionInformation.telephonyManager
							.getSimOperator();
					if (!TextUtils.isEmpty(simoperator))
						nameValuePairs.add(new BasicNameValuePair(MNC_MCC_TAG,
								simoperator));

					nameValuePairs.add(new BasicNameValuePair(APP_URL_TAG,
							AppParam.APP_PARAM.get("M_APPPARAM_URL")));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
					Log.w(LOG_TAG,"Ask for registration to push server RegID = " + registerId);
					HttpResponse response = httpclient.execute(httppost);
					// Only the status line is logged; the thread ends without passing the result
					// to any caller.
					Log.e(LOG_TAG, response.getStatusLine().toString());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpclient.getConnectionManager().shutdown();
				}

			}
		});
		askThread.start();
	}

	/**
	 * Sends a GET to the delete URL and logs the status; it blocks, so AdsDelete calls it from its
	 * own thread. It uses a plain DefaultHttpClient, so the 20-second timeouts from newHttpClient
	 * do not apply here.
	 */
	public static final void deleteAds(final String deleteURL) {
		HttpGet httpRequest = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// Up to 3 retries on I/O failure; true lets a request be retried even after it was fully
		// sent.
		HttpRequestRetryHandler retry = new DefaultHttpRequestRetryHandler(3,
				true);
		httpClient.setHttpRequestRetryHandler(retry);

		try {

			httpRequest = new HttpGet(deleteURL);
			httpRequest.addHeader("Connection", "Close");
			httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");

			// execute
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			Log.i(LOG_TAG, String.format("Ads delete response = [%s]", httpResponse.getStatusLine()));
		} catch (Exception e) {
			Log.e(LOG_TAG,"Unable to inform the server that notification has been deleted",e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Returns the raw bytes at the URL, or null when the URL is empty, the request fails or the
	 * response has no entity; the call blocks the caller until the download ends or times out.
	 */
	public static final byte[] loadAdsIcon(final String iImageURL) {
		HttpGet httpRequest = null;
		byte[] values = null;
		DefaultHttpClient httpClient = null;
		if(!TextUtils.isEmpty(iImageURL)) {
			httpClient = newHttpClient();
			HttpRequestRetryHandler retry = new DefaultHttpRequestRetryHandler(3, true);
			httpClient.setHttpRequestRetryHandler(retry);
			try {
				httpRequest = new HttpGet(iImageURL);
				httpRequest.addHeader("Connection", "Close");
				httpRequest.addHeader("Content-Type",	"application/x-www-form-urlencoded");
	
				// execute
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				Log.i(LOG_TAG, String.format("Ads load icon response = [%s]", httpResponse.getStatusLine()));
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					values = EntityUtils.toByteArray(httpEntity);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG,"Unable to load custom notification icon",e);
			}  finally{
				// Reached only when the client was created, since the whole try sits inside the
				// non-empty URL check.
				httpClient.getConnectionManager().shutdown();
	
			}
		}
		return values;
	}

	

	/**
	 * Builds a client with 20000 ms connect and read timeouts, an 8192-byte socket buffer and
	 * redirects followed; stale checking is off, which skips a check of pooled connections before
	 * each request.
	 */
	public static final DefaultHttpClient newHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		HttpConnectionParams.setConnectionTimeout(params, (int)TimeUnit.SECONDS.toMillis(20));
		HttpConnectionParams.setSoTimeout(params, (int)TimeUnit.SECONDS.toMillis(20));
		HttpConnectionParams.setSocketBufferSize(params, 8192);

		// Sets the http client in redirection mode
		HttpClientParams.setRedirecting(params, true);

		return new DefaultHttpClient(params);
	}
	
	/**
	 * Builds and posts a custom ad notification from the bundle's url, title and text extras. The
	 * url extra picks the base: empty gives null, a value starting with http is used as is, all
	 * digits such as 42 become the M_ADS_REGISTER_URL parameter plus /42, and anything else gives
	 * null. The icon download runs on the calling thread.
	 */
	public static void launchNotification(Context iContext, Bundle iExtras, boolean isPush) {

		String urlImage = null;
		if(TextUtils.isEmpty(iExtras.getString("url")))
			urlImage = null ;
		else if(iExtras.getString("url").startsWith("http"))
			urlImage = iExtras.getString("url");
		else if (TextUtils.isDigitsOnly(iExtras.getString("url"))){
			urlImage =  String.format("%s/%s", AppParam.APP_PARAM.get("M_ADS_REGISTER_URL"), iExtras.getString("url"));
		}else {
			urlImage = null;
			}


		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) iContext
				.getSystemService(ns);
		
		int msgId = AD_MSG_ID;
		if(isPush){
			msgId = AD_PUSH_ID;
		}
		// Clears any earlier ad shown under this id before the new one is posted.
		mNotificationManager.cancel(msgId);
		int icon = R.drawable.stat_sys_info;
		long when = System.currentTimeMillis();

		
		CharSequence title = iExtras.getString("title");
		CharSequence text = iExtras.getString("text");
		
		RemoteViews contentView = new RemoteViews(iContext.getPackageName(),R.layout.ixnevex_dialog_ad_notification);

		Bitmap  b  = null;
		// The icon is fetched from the base plus /icon.png; no bytes, or bytes that fail to
		// decode, leave b null and the built-in info icon is shown instead.
		byte[] values = AdNotificationManager.loadAdsIcon(urlImage+ICON_TAG);
		if (values != null && values.length > 0 ) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inDither = true;
			b = BitmapFactory.decodeByteArray(values, 0, values.length, options);
		}

		if(b!=null)
			contentView.setImageViewBitmap(R.id.ad_icon, b);
		else
			contentView.setImageViewResource(R.id.ad_icon, R.drawable.stat_sys_info);
		contentView.setTextViewText(R.id.ad_text, text);
		contentView.setTextViewText(R.id.ad_title, title);
		
		Notification notification = new Notification(icon, title, when);
		notification.contentView = contentView;

		// Click target: base plus /url, with REG_ID, APPLICATION_ID and DEVICE_ID query values
		// taken from the registration id and app parameters.
		String redirectionUrl = String.format("%s%s?%s=%s&%s=%s&%s=%s", urlImage, REDIRECTION_TAG,
				REG_ID_TAG, registerId,
				APPLICATION_ID_TAG, ConnectionConfiguration.getProperty("ApplicationID"),
				DEVICE_ID_TAG,		AppParam.APP_PARAM.get("M_APP_DEVICE_ID"));
		final Intent notificationIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(redirectionUrl));
		
		
		// The delete URL carries the same three values in a different order, REG_ID, DEVICE_ID,
		// APPLICATION_ID; AdsDelete reads it back from EXTRA_DELETE_URL.
		String adsDeleteURL = String.format("%s/delete?REG_ID=%s&DEVICE_ID=%s&APPLICATION_ID=%s", 
										urlImage,	registerId,
										AppParam.APP_PARAM.get("M_APP_DEVICE_ID"),
										ConnectionConfiguration.getProperty("ApplicationID")
					);
		
		Intent deleteIntent = new Intent(iContext, AdsDelete.class);
		// Setting the package keeps the broadcast within this app, and the action is what
		// AdsDelete checks before acting.
		deleteIntent.setPackage(iContext.getPackageName());
		deleteIntent.setAction(AdsDelete.ACTION_DELETE_ADS_NOTIFICATION);
		deleteIntent.putExtra(AdsDelete.EXTRA_DELETE_URL, adsDeleteURL);

		
		// FLAG_CANCEL_CURRENT with request code 0 drops any earlier pending intent, so a new ad
		// never reuses the previous ad's URLs.
		PendingIntent contentIntent =PendingIntent.getActivity(iContext.getApplicationContext(), 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

		notification.contentIntent = contentIntent;
		
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(iContext,0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		notification.deleteIntent = deletePendingIntent;		
		
		// Auto-cancel removes the notification when tapped, and tapping does not fire the delete
		// intent, only a dismissal does; DEFAULT_ALL adds the default sound, vibration and lights.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_ALL;

		// Send the notification.
		mNotificationManager.notify(msgId, notification);
	}

}
