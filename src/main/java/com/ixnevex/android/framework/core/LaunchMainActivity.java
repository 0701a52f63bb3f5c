package com.ixnevex.android.framework.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.thread.DelayedAction;
import com.ixnevex.android.framework.utilities.thread.DelayedActionManager;

/**
 * Entry activity. It binds the service manager and waits for the proxy to be ready. It then shows
 * the dash service, or else the one from getServiceNotAdvertising, before unbinding and finishing.
 */
public class LaunchMainActivity extends Activity implements ServiceConnection, ServiceManager.ProxyInitializedListener, DelayedAction {
	private ServiceManager	serviceManager;
	private boolean	bound;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("IXNEVEX", "CREATE LaunchMainActivity before bind");
		// Launch the service manager if it is not running
		bound = bindService(new Intent(this, ServiceManager.class), this, Context.BIND_AUTO_CREATE);
		Log.i("IXNEVEX", "CREATE LaunchMainActivity after bind");
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.i("IXNEVEX", "ON SERVICE CONNECTED LaunchMainActivity start");
		// -1 marks success. Any failure getting the binder or registering sets RESULT_CANCELED and
		// ends the activity at once.
		int action = -1;
		try {
			// a la connexion du service on l'ajoute aux listeners
			serviceManager = ((ServiceManager.ServiceManagerBinder) service).getService();
			serviceManager.registerProxyInitializedListener(this);
			Log.i("IXNEVEX", "ON SERVICE CONNECTED LaunchMainActivity service manager get");
		} catch (Throwable e) {
			Debug.printException(e);
			action = Activity.RESULT_CANCELED;
		}
		if (action != -1) {
			Log.i("IXNEVEX", "ON SERVICE CONNECTED LaunchMainActivity result not ok");
			unbind();
			finish();
			setResult(action);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		serviceManager = null;
	}

	/* This is called by the service after client registered */
	@Override
	public void proxyInitiazed() {
		Log.i("IXNEVEX", "PROXY INITIALIZED LaunchMainActivity start");
		int action;
		try {
			// check if we have a service to show as first time application launch
			action = -1;
			IxnevexService service = serviceManager.getServiceDash();
			Log.i("IXNEVEX", "PROXY INITIALIZED LaunchMainActivity dash="+service);
			if (service == null) {
				service = serviceManager.getServiceNotAdvertising();
			}
			Log.i("IXNEVEX", "PROXY INITIALIZED LaunchMainActivity service="+service);
			if (service != null) {
				serviceManager.showActivity(service);
				Log.i("IXNEVEX", "PROXY INITIALIZED LaunchMainActivity show activity");
			} else {
				Debug.println(Log.ERROR, LaunchMainActivity.class.getSimpleName(), "No service defined !");
				action = Activity.RESULT_CANCELED;
			}
		} catch (Throwable e) {
			Debug.printException(e);
			action = Activity.RESULT_CANCELED;
		}
		// A successful path leaves -1, which equals Activity.RESULT_OK. Unbinding and finishing
		// are handed to doAction through DelayedActionManager instead of being done in this
		// callback.
		setResult(action);
		// Free the service
		DelayedActionManager.doAction(this);
	}

	@Override
	public void doAction(int operationId, Object... data) {
		Log.i("IXNEVEX", "Good bye Mairie Lou");
		// Runs only after proxyInitiazed. Unbinding drops this activity's hold on the auto-created
		// service.
		unbind();
		finish();
	}

	@Override
	protected void onDestroy() {
		// Left before the proxy was ready: it no longer waits for it, and releases the service.
		if (serviceManager != null) {
			serviceManager.unregisterProxyInitializedListener(this);
		}
		unbind();
		super.onDestroy();
	}

	private void unbind() {
		if (bound) {
			bound = false;
			unbindService(this);
		}
	}
}
