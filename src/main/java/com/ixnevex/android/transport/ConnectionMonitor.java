/*
 * Listens for connectivity broadcasts and raises a static flag when the connected network type
 * differs from the one seen in the first broadcast. The launch type is kept per receiver instance,
 * while the flag is shared statically. Callers poll it with `isNetworkChange` and clear it with
 * `resetNetworkChange`.
 */
package com.ixnevex.android.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

/**
 * @brief Classe permettant de détecter les changements de réseau
 */
public final class ConnectionMonitor extends BroadcastReceiver {
	
	private final static transient String TAG = "ConnectionMonitor";

	public static transient boolean mNetworkChange = false;
	public transient int mNetworkType = -1;
	public transient int mOnLaunchNetworkType = -1;
	
	@Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            
            if (null != info && ConnectivityManager.isNetworkTypeValid(info.getType())) {
            	Log.i(TAG, info.toString());
            	
            	// The first valid broadcast only records the starting network type and never sets
            	// the flag.
            	if (-1 == mOnLaunchNetworkType) {
            		mOnLaunchNetworkType = info.getType();
            	} else {
	            	switch((mNetworkType = info.getType())) {
	            	case ConnectivityManager.TYPE_WIFI:
	            		if (info.isConnectedOrConnecting()) {
	            			// A disconnect leaves the flag unchanged, and switching back to the
	            			// launch type clears it. For example, if the launch type is wifi and
	            			// mobile then connects, the flag becomes true; when wifi reconnects
	            			// later, it becomes false.
	            			mNetworkChange = mNetworkType != mOnLaunchNetworkType;
	            		}
	            		break;
	            			
	            	case ConnectivityManager.TYPE_MOBILE:
	            		if (info.isConnectedOrConnecting()) {
	            			mNetworkChange = mNetworkType != mOnLaunchNetworkType;
	            		}
	            		break;
	            	}
            	}
            }
        }
	}

	public final static boolean isNetworkChange() {
		return mNetworkChange;
	}
	
	public final static void resetNetworkChange() {
		mNetworkChange = false;
	}
}
