/*
 * Immutable value pairing an int status value with the resource ids of its image and its text, all
 * fixed by the constructor and returned unchanged by the getters.
 */
package com.ixnevex.android.cores.im.core;

public final class CoreIMStatus {
	
	private int statusValue;
	private int statusImageResourceID;
	private int statusTextResourceID;
	
	public CoreIMStatus(int statusValue, int statusImageResourceID, int statusTextResourceID) {

		this.statusValue = statusValue;
		this.statusImageResourceID = statusImageResourceID;
		this.statusTextResourceID = statusTextResourceID;				
	}

	public final int getStatusValue() {

		return statusValue;
	}

	public final int getStatusImage() {

		return statusImageResourceID;
	}

	public final int getStatusText() {

		return statusTextResourceID;
	}
}
