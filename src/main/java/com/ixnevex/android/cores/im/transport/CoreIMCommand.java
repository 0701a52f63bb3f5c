/*
 * Integer codes that identify command types, plus two nested groups of action codes: one for
 * fields of a presence command and one for contact list operations. No command code here equals
 * any event code in CoreIMEvent. For many commands the matching event code is one above, such as
 * open 110 and 111, send 123 and receive 124, and change password 451 and 452.
 */
package com.ixnevex.android.cores.im.transport;

public final class CoreIMCommand{
	
	
	public static final int CoreIMProfileRequestCommand 	= 121;
	
	public static final int CoreIMProfileUpdateCommand 		= 127;

	public static final int CoreIMPresenceCommand 			= 125;
	
	public static final int CoreIMAvatarUpdateCommand			= 216;
	
	public static final int CoreIMContactListControlCommand = 105;
	
	//---Permanent conversation commands ---
	public static final int CoreIMConversationOpenCommand				= 110;
	
	public static final int CoreIMConversationInviteContactCommand		= 112;
	
	public static final int CoreIMConversationInvitationResponseCommand	= 114;
	
	public static final int CoreIMConversationCloseCommand				= 116;
	
	public static final int CoreIMConversationLeaveCommand				= 118;
	
	public static final int CoreIMConversationSendMessageCommand			= 123;
	
	public static final int CoreIMConversationBroadcastCommand			= 134;
	
	/**
	 * Nudge does not follow the one-above pattern: CoreIMConversationNudgeEvent is 136, one below.
	 */
	public static final int CoreIMConversationNudgeCommand				= 137;
	
	public static final int CoreIMDeleteAccountCommand					= 450;
	
	public static final int CoreIMChangePasswordCommand					= 451;
	
	public static final int CoreIMForwardContactCommand					= 143;
	
	/**
	 * Presence field codes cover 0 and 2 through 13 but are declared out of numeric order, so read
	 * each by name rather than by position.
	 */
	public final class CoreIMPresenceCommandAction{
		public static final int DISPLAY_NAME 				= 0;
		public static final int PERSONAL_MESSAGE			= 3;
		public static final int AVATAR_HASH					= 7;
		
		public static final int IS_CONNECTED_ON_A_MOBILE	= 10;
		public static final int IS_AN_IM_CONTACT			= 11; 
		public static final int IS_RECENTLY_UPDATED			= 12;
		public static final int IS_NOT_FRIEND				= 13;
		
		public static final int PROFILE_HASH				= 8;
		public static final int HAS_GLEAM					= 9;
		public static final int STATUS_CLASS				= 2;
		public static final int STATUS_TEXT					= 4;
		public static final int MOOD						= 5;
		public static final int MOOD_TEXT					= 6;
	}
	
	
	/**
	 * Values 0 to 7 are the same numbers used by CoreIMEvent.CoreIMContactListControlEventAction,
	 * and the names pair up at each value except 3, which is delete-and-block here and invited
	 * there.
	 */
	public final class CoreIMContactListControlCommandAction{
		public static final int ACTION_ADD				= 0;
		public static final int ACTION_EDIT				= 1;
		public static final int ACTION_DELETE			= 2;
		public static final int ACTION_DELETEANDBLOCK	= 3;
		public static final int ACTION_ACCEPT			= 4;
		public static final int ACTION_REFUSE			= 5;
		public static final int ACTION_BLOCK			= 6;
		public static final int ACTION_UNBLOCK			= 7;
	}
}
