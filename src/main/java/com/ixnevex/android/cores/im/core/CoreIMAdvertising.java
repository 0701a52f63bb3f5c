/*
 * Holds an advertising zone number and a path together with the click listener for them; all three
 * values are fixed in the constructor and only read back.
 */
package com.ixnevex.android.cores.im.core;

import android.view.View;

public class CoreIMAdvertising {
	
	private int advertisingZone;
	private String advertisingPath;
	private View.OnClickListener advertisingListener;
	
	public CoreIMAdvertising(int advertisingZone,String advertisingPath,View.OnClickListener advertisingListener){
		this.advertisingZone=advertisingZone;
		this.advertisingPath=advertisingPath;
		this.advertisingListener=advertisingListener;
	}
	
	public final int getAdvertisingZone(){
		return advertisingZone;
	}
	
	public final String getAdvertisingPath(){
		return advertisingPath;
	}
	
	public final View.OnClickListener getAdvertisingListener(){
		return advertisingListener;
	}

}
