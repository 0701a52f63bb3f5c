/*
 * Holds numeric IDs for core session, service and offer commands, result codes for service-open
 * events, and a mapping from any command ID to a sending priority. The Parcelable implementation
 * writes nothing and recreates an empty instance, since the class carries only static constants.
 */
package com.ixnevex.android.transport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief The ID of the M Core commands
 */
public class CoreCommands implements Parcelable {
	/**
	 * Negative IDs fall to the default branch of `getPriority` and receive core priority.
	 */
	public static final int CJM_ACK						   = -2;
	
	public static final int POOL						   = -1;
	/** session open */
	public static final int CoreOpenSessionCommand			    = 0 ;
	/** session close */
	public static final int CoreCloseSessionCommand			    = 1 ;
	/** session reopen */
	public static final int CoreReopenSessionCommand		    = 2 ;
	public static final int CoreOpenSessionEvent	   		  	= 3 ;
	public static final int CoreReopenSessionEvent			 	= 4 ;
	public static final int CoreCloseSessionEvent			   	= 5 ;
	public static final int CoreTransportConfigurationEvent	 	= 6 ;
	public static final int CoreServiceConfigurationEvent	   	= 7 ;
	public static final int CorePollNowEvent  				   	= 8 ;
	public static final int CoreServiceOpenSessionCommand	   	= 9 ;
	public static final int CoreServiceCloseSessionCommand	 	= 10 ;
	public static final int CoreServiceOpenSessionEvent		 	= 11 ;
	public static final int CoreServiceCloseSessionEvent		= 12 ;
	public static final int ErrorEvent						  	= 13 ;
	public static final int CoreAckedEventConfigurationEvent 	= 14 ;
	public static final int CoreAckNotificationCommand		   	= 15 ;
	public static final int CoreSetPollingIntervalEvent 		= 16 ;
	public static final int CoreSetHideStatusCommand	  		= 17 ;
	public static final int CoreSetAlertCommand			  		= 18 ;
	public static final int CoreGetOffersCommand			 	= 19 ;
	public static final int CoreListOffersEvent 				= 20 ;
	public static final int CoreSubscribeOfferCommand 			= 21 ;
	public static final int CoreUnSubscribeOfferCommand 		= 22 ;
	public static final int CoreOfferStatusUpdateEvent 			= 23 ;
	public static final int CoreNotifyCirCloseCommand  			= 24 ;
	public static final int CorePopupMessageEvent 				= 25 ;
	public static final int CoreNotifcationChannelUpdateCommand = 26 ;

	/**
	 * These result values match the first seven `ConnectionStatus` codes.
	 */
	public static final int CoreServiceOpenSessionEventSuccessful = 0;
	public static final int CoreServiceOpenSessionEventUnknownService = 1;
	public static final int CoreServiceOpenSessionEventServiceUnavailable = 2;
	public static final int CoreServiceOpenSessionEventServiceNotSuscribed = 3;
	public static final int CoreServiceOpenSessionEventAuthentificationError = 4;
	public static final int CoreServiceOpenSessionEventOtherError = 5;
	public static final int CoreServiceOpenSessionEventConfigurationNotAvailable = 6;
	
	/**
	 * `MIMMPCommand.compareTo` subtracts these values, so a lower number sorts earlier and session
	 * commands come first.
	 */
	public static final int PRIORITY_SESSION_COMMAND 			= 0;
	public static final int PRIORITY_CORE_COMMAND 				= 1;
	public static final int PRIORITY_SERVICE_COMMAND 			= 2;
	public static final int PRIORITY_FILE_TRANSFER_COMMAND 		= 3;
	
	/**
	 * The ten session open, close and reopen IDs get priority 0. Examples of the other cases: 19
	 * gives 1, 110 gives 1, 105 gives 2, and 250 gives 3.
	 */
	public static int getPriority(int commandId) {
		int priority = PRIORITY_SERVICE_COMMAND;
		
		switch(commandId) {
		case CoreServiceCloseSessionCommand:
		case CoreOpenSessionEvent:
		case CoreServiceCloseSessionEvent:
		case CoreReopenSessionCommand:
		case CoreCloseSessionEvent:
		case CoreServiceOpenSessionEvent:
		case CoreOpenSessionCommand:
		case CoreCloseSessionCommand:
		case CoreReopenSessionEvent:
		case CoreServiceOpenSessionCommand:
			priority = PRIORITY_SESSION_COMMAND;
			break;
		default:
			// core commands are below 100 (and 110), file transfer commands in [200, 300[
			if (commandId >= 100 && 110 != commandId) {
				// 300 and above, like 100 to 199 apart from 110, gets service priority.
				priority = commandId >= 200 && commandId < 300 ? PRIORITY_FILE_TRANSFER_COMMAND : PRIORITY_SERVICE_COMMAND;
			} else {
				priority = PRIORITY_CORE_COMMAND;
			}
			break;
		}
		
		return priority;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Parcelable.Creator<CoreCommands> CREATOR = new Parcelable.Creator<CoreCommands>() {
        public CoreCommands createFromParcel(Parcel in) {
            return new CoreCommands();
        }

		@Override
		public CoreCommands[] newArray(int size) {
			return new CoreCommands[size];
		}
    };
}
