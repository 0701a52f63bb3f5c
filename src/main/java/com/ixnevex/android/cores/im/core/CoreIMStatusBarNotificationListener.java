/*
 * Parcelable click handler for a status bar notification, carrying a service description row id
 * and a conversation id. The parcel constructor reads the two ints in the same order writeToParcel
 * writes them. On click it hides the service's status bar notification and, if the service is
 * connected, moves it to the stored conversation.
 */
package com.ixnevex.android.cores.im.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnevex.android.framework.core.IxnevexNotificationStatusBarClickListener;
import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.proxy.Proxy;

public final class CoreIMStatusBarNotificationListener extends IxnevexNotificationStatusBarClickListener {
	
	private int serviceDescriptionRowID;
	private int conversationID;

	
	public CoreIMStatusBarNotificationListener(int serviceDescriptionRowID, int conversationID) {
		
		super();
		init(serviceDescriptionRowID, conversationID);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them; swapping either side would mix up
	 * the two ids.
	 */
	public CoreIMStatusBarNotificationListener(Parcel source) {
		
		this.serviceDescriptionRowID = source.readInt();
		this.conversationID = source.readInt();
	}
	
	public static final Parcelable.Creator<CoreIMStatusBarNotificationListener> CREATOR = new Parcelable.Creator<CoreIMStatusBarNotificationListener>() {
		
		public CoreIMStatusBarNotificationListener createFromParcel(Parcel source) {
			
			return new CoreIMStatusBarNotificationListener(source);    
		}
		
		public CoreIMStatusBarNotificationListener[] newArray(int size) {
			
			return new CoreIMStatusBarNotificationListener[size];
		}
	};
	
	/**
	 * Package-private; overwrites both ids.
	 */
	final void init(int serviceDescriptionRowID, int conversationID) {
	
		this.serviceDescriptionRowID = serviceDescriptionRowID;
		this.conversationID = conversationID;
	}
	
	@Override 
	public final void doActionOnNotificationBarClick(IxnevexService ixnevexService, byte subNotification) {
		
		// With a null service the click does nothing.
		if (ixnevexService != null) {
			
			// The notification is hidden before the connection check, so it goes away even when
			// the service is not connected.
			Proxy.PROXY.serviceManager.hideStatuBarNotification(ixnevexService.getServicedDescription(), (byte) 0);
			
			// 1: service is connected
			if (ixnevexService.getServicedDescription().getServiceConnectionStatus() == IxnevexService.STATUS_CONNECTED) { 
				
				((CoreIMService<?, ?>)ixnevexService).setMustStartInConversation(conversationID);
				
				// Besides marking the conversation for the next start, an open activity is
				// switched to it at once; with no activity only the marked value applies.
				CoreIMActivity imActivity = ((CoreIMService<?, ?>)ixnevexService).getActivity();
				if (imActivity != null) {
					
					imActivity.setActualConversation(conversationID);
				}
			}
		}
	}

	@Override 
	public final int describeContents() {
		
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override 
	public final void writeToParcel(Parcel parcel, int flags) {
		
		// Order must match the Parcel constructor: row id first, then conversation id.
		parcel.writeInt(serviceDescriptionRowID);
		parcel.writeInt(conversationID);
	}

}
