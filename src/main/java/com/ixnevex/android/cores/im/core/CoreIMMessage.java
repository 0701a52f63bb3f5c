package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.text.UtilText;

import ixnevex.android.microsoft.wlm.R;

/**
 * This object keeps a message and his informations like the id of the sender.
 * 
 * <p> The message can be sent xor received.
 * </p>
 * 
 * <p> The message can :
 * <ul>
 * <li> be a text,
 * <li> perform an action (Nudge,...),
 * <li> informe that the sender joined or left the conversation.
 * </ul>
 * </p>
 */
public class CoreIMMessage {
	
	/** SEP used to serialize a message for the history. */
	static final String SEP = "#§£¤";
	/** Action value for a normal text message. */
	public static final int CoreIMMessageConversation = 0;
	/** Action value for a nudge. */
	public static final int CoreIMMessageNudge = 1;
	/** Action value for a contact joining a multi conversation. */
	public static final int CoreIMMessageMultiJoined = 2;
	/** Action value for a contact leaving a multi conversation. */
	public static final int CoreIMMessageMultiLeft = 3;
	/** Value for sending a file transfer. */
	public static final int CoreIMMessageFileTransferSent = 4;
	/** Value for receiving a file transfer. */
	public static final int CoreIMMessageFileTransferReceived = 5;
	
	/** The conversation id where the message was sent. */
	private int conversationID;
	/** The sender's id. */
	private String senderID;
	/** The message or an action without message. */
	private String message;
	/** The action while sending a message. */
	private int action;
	/** Flag to know if it's a historical message or a message we received on this conversation. */
	private boolean isHistoryMessage;
	/** Time when the message was received, in millis. */
	private long timeHistory;
	/** Flag to know if the message was sent by the user. */
	private boolean isSentByMe;
	/** Id of the file transfer which initiated the message. */
	private int fileTransferID;
	
	/**
	 * Constructor of the object. It creates a new message.
	 * @param conversationID The id of the conversation where the message belongs to.
     * @param sender The sender's id.
     * @param message The text of the message.
     * @param isSentByMe Boolean to know if the message is sent by me or not.
	 */
	public CoreIMMessage(final int conversationID, final String sender, final String message, boolean isSentByMe){
		// Text message: action is 0, so getMessage returns the text as given.
		this.conversationID = conversationID;
		this.senderID = sender;
		this.message = message;
        this.action = CoreIMMessage.CoreIMMessageConversation;
        this.isHistoryMessage = false;
		this.timeHistory = System.currentTimeMillis();
		this.isSentByMe = isSentByMe;
	}
	
	/**
	 * Constructor of the object when the message is sent to an existing conversation.
	 * @param conversationID
	 * @param message
	 * @param isSentByMe Boolean to know if the message is sent by me or not.
	 */
	public CoreIMMessage(final int conversationID, final String message, boolean isSentByMe){
		this.conversationID = conversationID;
		this.message = message;
		// Messages built here have no sender id.
		this.senderID = null;
	    this.action = CoreIMMessage.CoreIMMessageConversation;
        this.isHistoryMessage = false;
		this.timeHistory = System.currentTimeMillis();
		this.isSentByMe = isSentByMe;
	}
	
	/**
	 * Constructor of the object when an action happens.
	 * @param conversationID
	 * @param sender
	 * @param action Value of the action that takes place in the conversation.
	 * @param isSentByMe Boolean to know if the message is sent by me or not.
	 */
	public CoreIMMessage(final int conversationID, final String sender, final int action, boolean isSentByMe){
		this.conversationID = conversationID;
		this.senderID = sender;
        this.action = action;
        // The text is built now so it is present when the message is serialized for the history.
        this.message = getMessageFromAction();
        this.isHistoryMessage = false;
		this.timeHistory = System.currentTimeMillis();
		this.isSentByMe = isSentByMe;
	}
	
	/**
	 * Constructor of the object when the message is an historical message.
	 * @param timeHistoric The time when we received the message.
	 * @param serializedMessage The serialized data of the message.
	 */
	public CoreIMMessage(final long timeHistoric, final String serializedMessage){
		// Reads the format written by messageStringDataToStoreIntoHistory: sender, text,
		// sent-by-me, action. conversationID and fileTransferID are not stored and stay 0.
		this.timeHistory = timeHistoric;
        this.isHistoryMessage = true;
    	// split takes a regex; SEP has no metacharacters, so it matches literally.
    	final String[] data = serializedMessage.split(SEP);
    	// If there are too few parts or the action is not numeric, parsing stops there and the
    	// remaining fields keep their defaults (action 0, a text message).
    	try{
    		this.senderID = data[0];
    		this.message = data[1];
    		this.isSentByMe = Boolean.parseBoolean(data[2]);
    		this.action = Integer.parseInt(data[3]);
    	}catch(Exception e){
    	}
	}

	/**
	 * Constructor of the object.
	 * @param conversationID The id of the conversation where the message belongs to.
     * @param sender The sender's id.
     * @param action The action for the file transfer.
     * @param fileTransferID The id of the file transfer linked to this object.
     * @param isSentByMe Boolean to know if the message is sent by me or not.
	 */
	public CoreIMMessage(final int conversationID, final String sender, final int action, final int fileTransferID, boolean isSentByMe){
		this.conversationID = conversationID;
		this.senderID = sender;
        this.action = action;
		this.isSentByMe = isSentByMe;
        this.isHistoryMessage = false;
		this.timeHistory = System.currentTimeMillis();
		// No text is stored here; getMessage builds it from the action instead.
		this.fileTransferID = fileTransferID;
	}
	
	/**
	 * Get the id of the conversation where the message belongs.
	 * @return the id of the conversation
	 */
	public final int getConversationID() {
		return this.conversationID;
	}

	/**
	 * Get the id of the sender.
	 * @return the sender id (login)
	 */
	public final String getSenderID() {
		return this.senderID;
	}

	/**
	 * Get the text message when a text have been sent. If an action has been sent, we build the
	 * message depending of the action.
	 * @return text message
	 */
	public final String getMessage() {
		// Only action 0 returns the stored text. Every other action is rebuilt from resources on
		// each call.
		return this.action == 0 ? this.message : getMessageFromAction();
	}
	
	/**
	 * Build the message for a non text message from it's action type.
	 */
	protected String getMessageFromAction(){
		String message = "";
		
		// File transfer actions have no case here and give an empty string.
		switch(this.action){
			case CoreIMMessageNudge:
                message = Proxy.PROXY.serviceManager.getResources().getString(R.string.im_message_nudge);
				break;
			case CoreIMMessageMultiJoined:
                message = UtilText.replaceParameters(Proxy.PROXY.serviceManager.getResources().getString(R.string.im_message_joined_conversation), this.senderID);
				break;
			case CoreIMMessageMultiLeft:
                message = UtilText.replaceParameters(Proxy.PROXY.serviceManager.getResources().getString(R.string.im_message_left_conversation), this.senderID);
				break;
		}
		
		return message;
	}

	/**
	 * Retrieve the action message if there was an action when sending or receiving
	 * the message.
	 * @return
	 * 		int: action message
	 */
	public final int getActionMessage() {
		return this.action;
	}
	
	/**
	 * Get the Serialized message for historical storage.
	 * @return String
	 * 		String: The serialized message.
	 */
	final String messageStringDataToStoreIntoHistory(){
		// The field order must match what the history constructor reads. The text must not contain
		// SEP, or the fields read back shift.
		return new StringBuffer(this.senderID).append(SEP).append(this.message).append(SEP).append(this.isSentByMe).append(SEP).append(this.action).toString();
	}

	/**
	 * Know if the message is a saved message or a live message.
	 * @return
	 * 		boolean: True if it's a historical message.
	 */
	public final boolean isHistoryMessage(){
		return this.isHistoryMessage;
	}
	
	/**
	 * Return the time when the message was received.
	 * @return
	 * 		long: Saved time at received.
	 */
	public final long getTimeHistory(){
		return this.timeHistory;
	}

	/**
	 * Return true if the message was sent by me.
	 * @return
	 * 		boolean: Sent by me.
	 */
	public final boolean isSentByMe() {
		return this.isSentByMe;
	}
	
	/**
	 * Return the id of the file transfer who started the message.
	 * @return
	 * 		int: id of the file transfer.
	 */
	public final int getFileTransferID(){
		return this.fileTransferID;
	}
}
