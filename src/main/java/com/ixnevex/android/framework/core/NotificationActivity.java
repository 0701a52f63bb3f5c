/*
 * An activity started from a status-bar notification binds ServiceManager and does its work only
 * once connected. It reads the click listener, the service row ID and the custom ID from its
 * launching intent and passes them to ServiceManager.notificationStatusBarClick. It then finishes
 * at once.
 */
package com.ixnevex.android.framework.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public final class NotificationActivity extends Activity implements ServiceConnection {

	public static final transient String NOTIFITACTION_LISTENER = "IxnevexNotificationManagerListener";

	public static final transient String SERVICE_TO_LAUNCH = "ServiceToLaunchRowID";

	public static final transient String NOTIFICATION_CUSTOM_ID = "NotificationCustomID";
	
	/**
	 * Bind the serviceManager
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent serviceIntent = new Intent(this, ServiceManager.class);
		// BIND_AUTO_CREATE creates ServiceManager if it is not running; the intent is read only in
		// onServiceConnected.
		bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbind the service manager
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService in onCreate.
		unbindService(this);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		final Intent intent = getIntent();
		/*
		 * Retrieve the listener from the intent and do the click action.
		 */
		IxnevexNotificationStatusBarClickListener ixnevexNotificationStatusBarClickListener = intent.getParcelableExtra(NOTIFITACTION_LISTENER);
		// Falls back to -1 for the row ID and 0 for the custom ID when the extras are absent.
		int serviceToLaunchRowID = intent.getIntExtra(SERVICE_TO_LAUNCH, -1);
		byte notificationCustomID = intent.getByteExtra(NOTIFICATION_CUSTOM_ID, (byte)0);

		// ServiceManager's onBind must return a ServiceManager.ServiceManagerBinder, or this cast
		// throws.
		ServiceManager serviceManager = ((ServiceManager.ServiceManagerBinder) service).getService();

		serviceManager.notificationStatusBarClick(ixnevexNotificationStatusBarClickListener, serviceToLaunchRowID, notificationCustomID);
		/*
		 * Finish us to avoid being displayed
		 */
		finish();

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

}
