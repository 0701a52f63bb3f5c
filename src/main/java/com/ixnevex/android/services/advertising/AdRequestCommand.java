/*
 * Builds the command that requests ad banners and reports feedback. The service's ad list is
 * walked twice with the same filters. The first pass emits one banner request per ad: zone,
 * gateway id, image sizes and features. The second pass emits one feedback record per ad with its
 * counters. Building has side effects: each request raises the service's pending-download count,
 * and each feedback record resets that ad's counters.
 */
package com.ixnevex.android.services.advertising;

import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

import java.util.List;

public final class AdRequestCommand {
    
	public static final String ZONE_FEATURES = "J,P,V,U";
	
	/**
	 * Counts the ads not yet flagged as sent.
	 */
	private static int getSizeAdNotSent(final List<Advertising> ad) {
		int size = 0;
		for (final Advertising advertising : ad) {
			if (!advertising.isAlreadySend()) {
				size++;
			}
		}
		return size;
	}

	public static final MIMMPCommand getAdRequestCommand(
			final AdvertisingService service, final boolean filterServiceGateway,
			final int... zoneid) {
		// AdRequestCommand
		// { Platform service name, Number of banner-request,
		// { Zone ID, Service gateway GUID, Number of image definition,
		// { Width, Height } * N,
		// Features are supported } * N },
		// Number of banner-feedback,
		// { Banner id, Zone ID, Service gateway GUID, Date of impression,
		// Number of celebrate, Number of ignore,
		// Number of visit, Number of vcal-invite-request } * N }
		final MIMMPCommand adrequest = new MIMMPCommand(
				AdvertisingCommands.AdRequestCommand, Parameter
						.createStringParameter(AppParam.APP_PARAM
								.get("M_PLAT_SERVICE_NAME")));
		
		// A null varargs array means no zone filter.
		final int len = (null == zoneid) ? 0 : zoneid.length;
		
		// With the gateway filter, the declared count is the number of zone ids passed; without
		// it, it is the number of unsent ads. For example, three zone ids give 3, and no filter
		// with four unsent ads gives 4.
		int size = len;
		if (!filterServiceGateway) {
			size = getSizeAdNotSent(service.getAdList());
		}
		
		adrequest.appendParameter(Parameter.createIntegerParameter(size));
		for (final Advertising advertising : service.getAdList()) {
			if (!advertising.isAlreadySend()) {
			    // Without the filter, every unsent ad passes; with it, only ads whose gateway id
			    // is null or "DASH" pass.
			    if (!filterServiceGateway || advertising.getServiceGWId() == null ||
                        "DASH".equals(advertising.getServiceGWId())) {
                	if (len > 0) {
                		// Scans zoneid from the end, leaving i at the match or at -1. For example,
                		// zone 4 against {0, 5} leaves -1, and the ad is skipped.
                		int i = len;
                		while (--i >= 0) {
                			if (advertising.getZoneId() == zoneid[i]) {
                				break;
                			}
                		}
                		if (-1 == i) {
                			continue;
                		}
                	}
    				adrequest.appendParameter(Parameter
    						.createIntegerParameter(advertising.getZoneId()));
    				// A null gateway id is sent as "DASH", the same value the filter accepts.
    				adrequest.appendParameter(Parameter
    						.createStringParameter(
    								(advertising.getServiceGWId() == null) ? "DASH"
    										: advertising.getServiceGWId())); // GUID
    				// string
    				// of
    				// service
    				// Gateway
    				adrequest.appendParameter(Parameter
    						.createIntegerParameter(advertising.getImages().size()));
    				for (final AdvertisingImage img : advertising.getImages()) {
    					adrequest.appendParameter(Parameter
    							.createIntegerParameter(img.getSize().getWidth()));
    					adrequest.appendParameter(Parameter
    							.createIntegerParameter(img.getSize().getHeight()));
    				}
    				// Supported features
    				adrequest.appendParameter(Parameter
    						.createStringParameter(AdRequestCommand.ZONE_FEATURES)); //$NON-NLS-1$
    				// One pending download is counted per banner request; the transfer listener
    				// decrements it when transfers end.
    				service.incrementNumberToGet();
                }
			}
		}
		// The sent flag changes only later in this second pass, so the repeated filters select the
		// same ads as the first.
		adrequest.appendParameter(Parameter.createIntegerParameter(size));
		for (final Advertising advertising : service.getAdList()) {
			if (!advertising.isAlreadySend()) {
			    if (!filterServiceGateway || advertising.getServiceGWId() == null ||
                        "DASH".equals(advertising.getServiceGWId())) {
                	if (len > 0) {
                		int i = len;
                		while (--i >= 0) {
                			if (advertising.getZoneId() == zoneid[i]) {
                				break;
                			}
                		}
                		if (-1 == i) {
                			continue;
                		}
                	}
    				adrequest.appendParameter(Parameter
    						.createStringParameter(advertising.getFeedBack().getAdId()));
    				adrequest.appendParameter(Parameter
    						.createIntegerParameter(advertising.getFeedBack().getZoneId()));
    				adrequest.appendParameter(Parameter
    						.createStringParameter(
    								(advertising.getFeedBack().getServiceGWId() == null) ? "DASH"
    										: advertising.getFeedBack().getServiceGWId())); // GUID
    				// string
    				// of
    				// service
    				// Gateway
    				adrequest.appendParameter(Parameter.createLongParameter(advertising
    						.getFeedBack().getDate()));
    				adrequest.appendParameter(Parameter
    						.createIntegerParameter(advertising.getFeedBack().getPrintCount()));
    				adrequest.appendParameter(Parameter
    						.createIntegerParameter(advertising.getFeedBack().getExitCount()));
    				adrequest.appendParameter(Parameter
    						.createIntegerParameter(advertising.getFeedBack().getBrowseCount()));
    				adrequest.appendParameter(Parameter
    						.createIntegerParameter(advertising.getFeedBack().getCallCount()));
    				// Counters are cleared once written, so each display, exit, browse or call is
    				// reported only once.
    				advertising.getFeedBack().resetFeedBackCount();
    				
    				// Ads in zones 0, 4 and 5 are marked sent and are excluded from later
    				// requests; other zones stay eligible.
    				switch (advertising.getZoneId()) {
    				case 0 :
    				case 4 :
    				case 5 :
    					advertising.setAlreadySend(true);
    				default :
    				}
                }
			}
		}
		return adrequest;
	}

}
