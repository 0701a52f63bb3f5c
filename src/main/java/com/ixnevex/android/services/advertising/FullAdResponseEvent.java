/*
 * Reads a full advertising response command and merges its entries into the service's ad list.
 * Parameter 0 is the download time shared by all entries, parameter 1 the entry count, and five
 * parameters follow per entry. An ad found by gateway id and zone is updated in place, an unknown
 * one is created and appended, and each entry is saved.
 */
package com.ixnevex.android.services.advertising;

import com.ixnevex.android.transport.MIMMPCommand;

import java.util.List;

/**
 * Tools to process the full advertising response
 */
public final class FullAdResponseEvent
{
	/**
     * process the full advertising response command
     * @param SAdvertising the advertising service
	 * @param command the command
	 */
	public static final void processFullAdvertisingResponse(final AdvertisingService SAdvertising, final MIMMPCommand command)
	{
		long now = command.getParameter(0).obtainLongValue() ;

		int count = command.getParameter(1).obtainIntegerValue() ;
		// Entries start at parameter 2 and pos advances five per entry, so with a count of 2 the
		// second entry reads parameters 7 to 11.
		int pos = 2 ;

		while(--count >= 0)
		{
			int zoneID = command.getParameter(pos++).obtainIntegerValue() ;
			String serviceGWId = command.getParameter(pos++).obtainStringValue() ;
			String id = command.getParameter(pos++).obtainStringValue() ;

			Advertising ads = SAdvertising.getAd(serviceGWId, zoneID) ;
			if( ads == null )
			{
				List<Advertising> adList = SAdvertising.getAdList() ;
				ads = new Advertising(id) ;
				adList.add(ads) ;
			}
			else
			{
				ads.setAdId(id) ;
			}

			ads.setZoneId(zoneID) ;
			ads.setDownloadTime(now) ;
			ads.setServiceGWId(serviceGWId) ;
			// These reads continue the entry's sequence after the id, so expire time must come
			// before content.
			ads.setExpireTime(command.getParameter(pos++).obtainLongValue()) ;
			ads.setContent(command.getParameter(pos++).obtainStringValue()) ;

			SAdvertising.save(ads) ;
		}
	}
}
