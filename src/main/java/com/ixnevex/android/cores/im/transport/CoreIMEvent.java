/*
 * Integer codes that identify event types, plus the action codes carried by contact list control
 * events. No value here repeats a command code from CoreIMCommand, so a code alone tells which of
 * the two sets it belongs to.
 */
package com.ixnevex.android.cores.im.transport;

public final class CoreIMEvent
{
	public static final int CoreIMLoginPhaseEvent    				= 100;
	
	public static final int CoreIMGroupListEvent     				= 101;
	
	public static final int CoreIMContactListEvent     				= 104;
	
	public static final int CoreIMContactListControlEvent			= 106;
	
	public static final int CoreIMPresenceEvent						= 120;
	
	public static final int CoreIMProfileEvent						= 122;
	
	public static final int CoreIMConversationNudgeEvent			= 136;
	
	/**
	 * Declared after 136 but valued 135; codes in this class are not kept in numeric order.
	 */
	public static final int CoreIMContactListHashEvent				= 135;

	//--- Permanent Conversation Event -----------
	public static final int CoreIMConversationOpenEvent						= 111;
	public static final int CoreIMConversationReceiveMessageEvent			= 124;
	
	public static final int CoreIMConversationContactControlEvent			= 115;
	public static final int CoreIMConversationInvitationRequestEvent		= 113;
	
	public static final int CoreIMConversationCloseEvent					= 117;
	
	public static final int CoreIMChangePasswordEvent						= 452;
	
	public static final int CoreIMForwardedContactEvent						= 144;
	
	/**
	 * Values 0 to 7 line up with CoreIMCommand.CoreIMContactListControlCommandAction, so ADD and
	 * ADDED share 0 and BLOCK and BLOCKED share 6, except at 3, which is invited here.
	 */
	public final class CoreIMContactListControlEventAction{
		public static final int ACTION_ADDED			= 0;
		public static final int ACTION_EDITED			= 1;
		public static final int ACTION_DELETED			= 2;
		public static final int ACTION_INVITED			= 3;
		public static final int ACTION_ACCEPTED			= 4;
		public static final int ACTION_REFUSED			= 5;
		public static final int ACTION_BLOCKED			= 6;
		public static final int ACTION_UNBLOCKED		= 7;		
	}	
	
	
	
}
