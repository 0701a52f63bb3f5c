package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

/**
 * Command creator for the full advertising request
 */
public final class FullAdRequestCommand
{
	/**
	 * Get and create a full advertising request command
	 * @param SAdvertising the advertising service
	 * @param ids list of requested zone id, none to send all zone id
	 * @return MIMMPCommand the command
	 */
	public static final MIMMPCommand getFullAdRequestCommand(final AdvertisingService SAdvertising, final int... ids)
	{
		// A null or empty ids array means no filtering, so every zone in the ad list is requested.
		int index, idsLength = ( ids == null ) ? 0 : ids.length ;

		// Count only the ads that pass the zone filter, so both count fields match the entries sent.
		int size = 0 ;
		for(Advertising ads : SAdvertising.getAdList())
		{
			if( idsLength > 0 )
			{
				for( index = idsLength ; --index >= 0 && ads.getZoneId() != ids[index] ; )
				{}

				if( -1 == index )
				{
					continue ;
				}
			}
			size++ ;
		}
		MIMMPCommand command = new MIMMPCommand(97,
				Parameter.createStringParameter(AppParam.APP_PARAM.get("M_PLAT_SERVICE_NAME")),
				Parameter.createIntegerParameter(size)) ;


		for(Advertising ads : SAdvertising.getAdList())
		{
			// Filter to create the request
			if( idsLength > 0 )
			{
				// Scans ids from the end. The loop stops at the first matching zone, or leaves
				// index at -1 when no id matches. For example, with ids {3, 7} and zone 5, index
				// goes 1, 0, then -1.
				for( index = idsLength ; --index >= 0 && ads.getZoneId() != ids[index] ; )
				{}

				// An index of -1 means this zone was not requested, so it is left out of both
				// parts of the command.
				if( -1 == index )
				{
					continue ;
				}
			}

			command.appendParameter(Parameter.createIntegerParameter(ads.getZoneId())) ;
			// A null service gateway id is sent as "DASH".
			command.appendParameter(Parameter.createStringParameter(ads.getServiceGWId() == null ? "DASH" : ads.getServiceGWId())) ;
			// Called once for each ad written into the request part.
			SAdvertising.incrementNumberToGet() ;
		}

		// Create feedbacks feedback part of the advertising setup command
		command.appendParameter(Parameter.createIntegerParameter(size)) ;

		// The feedback part must use the same filter as the request part, so that both list the
		// same ads in the same order.
		for(Advertising ads : SAdvertising.getAdList())
		{
			// Filter to create the request
			if( idsLength > 0 )
			{
				for( index = idsLength ; --index >= 0 && ads.getZoneId() != ids[index] ; )
				{}

				if( -1 == index )
				{
					continue ;
				}
			}

			command.appendParameter(Parameter.createStringParameter(ads.getFeedBack().getAdId())) ;
			command.appendParameter(Parameter.createIntegerParameter(ads.getFeedBack().getZoneId())) ;

			command.appendParameter(Parameter.createStringParameter(ads.getFeedBack().getServiceGWId() == null ? "DASH"
					: ads.getFeedBack().getServiceGWId())) ;

			command.appendParameter(Parameter.createLongParameter(ads.getFeedBack().getDate())) ;
			command.appendParameter(Parameter.createIntegerParameter(ads.getFeedBack().getPrintCount())) ;
			command.appendParameter(Parameter.createIntegerParameter(ads.getFeedBack().getBrowseCount())) ;

			// Counts are reset once they are written, so each print and browse is reported only
			// once.
			ads.getFeedBack().resetFeedBackCount() ;
		}

		return command ;
	}
}
