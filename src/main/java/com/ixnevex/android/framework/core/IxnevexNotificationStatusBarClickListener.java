/*
 * Parcelable callback given a service and a byte ID on status-bar notification click.
 */
package com.ixnevex.android.framework.core;

import android.os.Parcelable;

public abstract class IxnevexNotificationStatusBarClickListener implements Parcelable {

	
	public abstract void doActionOnNotificationBarClick(IxnevexService service, byte notificationCustomID);

}
