/*
 * Wakes ServiceManager after a device reboot unless the "WakeupServiceManagerOnReboot" flag in the
 * "it5_widget" preferences is false. It binds the service from the application context and
 * registers itself as a proxy-initialized listener. Once notified, it schedules itself through
 * DelayedActionManager to unbind LIVE_DURATION later, which keeps the service bound for that
 * minute. If getting the service or registering throws, it unbinds at once.
 */
package com.ixnevex.android.framework.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;

public final class RebootFinishBroadcastReceiver extends BroadcastReceiver implements ServiceConnection, ServiceManager.ProxyInitializedListener, DelayedAction {

	// ###########################################################################
	// # STATIC VARIABLES
	// ###########################################################################
	private static final long LIVE_DURATION = DateUtils.MINUTE_IN_MILLIS;

	private static final String TAG = "RebootFinishBroadcastReceiver";

	private ServiceManager serviceManager;

	private Context context;

	@Override
	public final void onReceive(Context context, Intent intent) {

		/*
		 * Log the reboot.
		 */
		Log.i(TAG, "*******************************");
		Log.i(TAG, "***   Android is rebooted   ***");
		Log.i(TAG, "*******************************");

		final SharedPreferences sharedPreferencesWidget = context.getSharedPreferences("it5_widget", Context.MODE_PRIVATE);

		// A missing flag defaults to true, so waking is the default.
		if (sharedPreferencesWidget == null || sharedPreferencesWidget.getBoolean("WakeupServiceManagerOnReboot", true)) {
			// A receiver's own Context cannot bind services, so the application context is used
			// and kept for the later unbind.
			this.context = context.getApplicationContext();

			/*
			 * Create an intent to bind the service.
			 */
			final Intent intentToSend = new Intent(this.context, ServiceManager.class);
			this.context.bindService(intentToSend, this, Context.BIND_AUTO_CREATE);
			Log.i(TAG, "onReceive after bind");
		} else {
			Log.i(TAG, "Preference says nothing to do on reboot, so i go sleep again ;)");
		}
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Log.i(TAG, "onServiceConnected start");
		boolean resultOK = true;

		// Error is caught as well as Exception, so any failure here leads to the unbind below.
		try {
			/*
			 * Register on the service manager to be told when the proxy is initialized.
			 */
			serviceManager = ((ServiceManager.ServiceManagerBinder) service).getService();
			serviceManager.registerProxyInitializedListener(this);
			Log.i(TAG, "onServiceConnected service manager get");
		} catch (Exception exception) {
			resultOK = false;
			Debug.printException(exception);
		} catch (Error error) {
			resultOK = false;
			Debug.printException(error);
		}

		if (!resultOK) {
			Log.i(TAG, "onServiceConnected result not ok");
			context.unbindService(this);
		}

	}

	/**
	 * Nothing to do, the service is unbound in doAction or when the connection fails.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Nothing to do
	}

	@Override
	public final void proxyInitiazed() {
		Log.i(TAG, "proxyInitiazed");
		// Schedules doAction with actionID 0 after one minute; the binding lasts until then.
		DelayedActionManager.doActionLater(this, 0, LIVE_DURATION);
	}

	@Override
	public final void doAction(int actionID, Object... parameters) {
		/*
		 * Unbind the service.
		 */
		Log.i(TAG, "Good bye Mairie Lou");
		// Releases the binding made in onReceive.
		context.unbindService(this);
	}
}
