/*
 * Integer codes that identify advertising commands and events.
 */
package com.ixnevex.android.services.advertising;

public interface AdvertisingCommands {
	

	int AdRequestCommand = 99;
	int AdRequestEvent = 98;
	int FullAdRequestCommand = 97;
	int FullAdResponseEvent = 96;

}
