/*
 * Receives the broadcast fired when an ad notification is dismissed and, if it carries a non-empty
 * delete URL, calls deleteAds on a new thread.
 */
package com.ixnevex.android.framework.adNotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public final class AdsDelete extends BroadcastReceiver {

	public static final transient String ACTION_DELETE_ADS_NOTIFICATION = "ActionDeleteAdsNotification";
	public static final transient String EXTRA_DELETE_URL = "ads.intent.extra.delete_url";
	private static final transient String TAG = "AdsDelete";

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		try {
			Log.i(TAG, String.format("Received ads delete notification = [%s]",intent));
			// Intents with another action, no extras or an empty URL are ignored without logging
			// an error.
			if (TextUtils.equals(intent.getAction(), ACTION_DELETE_ADS_NOTIFICATION)) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					final String url = extras.getString(EXTRA_DELETE_URL);
					if(!TextUtils.isEmpty(url)){
					 	// onReceive runs on the main thread, so the blocking HTTP call moves to
					 	// its own thread; the receiver returns before the request finishes.
					 	new Thread(new Runnable() {

								@Override
								public void run() {
									AdNotificationManager.deleteAds(url);								
								}
					 	    }).start();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG,String.format("Error while receive intent [%s]",intent),e);
		}
	}
}
