/*
 * IM command IDs; all are 100 or above and none is 110 or in 200 to 299, so
 * `CoreCommands.getPriority` gives each one service priority 2.
 */
package com.ixnevex.android.transport;

public interface IMCommands {
	public final static int IMLoginPhaseEvent		  = 100 ;
	public final static int IMContactListEvent		  = 104 ;
	public final static int IMContactListControlCommand = 105 ;
	public final static int IMContactListControlEvent   = 106 ;
	public final static int IMPresenceEvent	    	  = 120 ;
	public final static int IMContactListHashEvent	  = 135 ;	
	public final static int IMContactListRequestCommand = 138 ;
}
