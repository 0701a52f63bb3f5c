/*
 * Holds one contact's presence, profile, group and conversation state as plain fields. The id is
 * lower-cased on every write. clear() resets presence data but keeps the id, nickname, groups and
 * contact-list flag. setNotIntoContactList instead resets the profile to the id and marks the
 * status unknown.
 */
package com.ixnevex.android.cores.im.core;

public class CoreIMContact {

	/**
	 * Status applied by setNotIntoContactList to contacts outside the server contact list.
	 */
	public static final int UNKNOWN_CONTACT_STATUS = -1;
	/**
	 * Conversation id meaning no private conversation is open; isInPrivateConversation compares
	 * against it.
	 */
	public static final int NOT_IN_PRIVATE_CONVERSATION = 0;

	private String contactID;
	private String nickname;
	private int status;
	private String statusText;
	private String personalMessage;
	private int conversationID;
	/**
	 * Null until setGroupList is called; isInGroup needs it set.
	 */
	private String[] groupList;
	private boolean isChecked;
	private boolean isBlocked;
	private boolean isConnectedOnMobile;
	private String avatarHash;
	private String avatarPath;
	private boolean isIntoContactList;

	public CoreIMContact(String contactID) {
		this.contactID = contactID.toLowerCase();
		this.isBlocked = false;
		this.conversationID = NOT_IN_PRIVATE_CONVERSATION;
		this.isConnectedOnMobile = false;
		status = 0;
		statusText = "";
		personalMessage = "";
		this.nickname = contactID;
		avatarHash = "";
		avatarPath = "";
		isIntoContactList = true;
	}

	/**
	 * Resets presence, avatar and conversation link; id, nickname, group list, checked flag and
	 * contact-list flag are kept.
	 */
	public final void clear() {
		this.isBlocked = false;
		this.conversationID = CoreIMContact.NOT_IN_PRIVATE_CONVERSATION;
		this.isConnectedOnMobile = false;
		this.status = 0;
		statusText = "";
		personalMessage = "";
		avatarHash = "";
		avatarPath = "";
	}

	// notify if the contact is not into the contact list at the server
	public final void setNotIntoContactList() {
		// The nickname reverts to the id and the status to UNKNOWN_CONTACT_STATUS, so nothing of
		// the previous profile remains.
		status = UNKNOWN_CONTACT_STATUS;
		statusText = "";
		personalMessage = "";
		nickname = contactID;
		avatarHash = "";
		avatarPath = "";
		isIntoContactList = false;
	}

	// notify the contact is into the contact list at the server
	final void setIntoContactList() {
		// Only the flag changes; status and profile stay as they were until set separately.
		isIntoContactList = true;
	}

	public final void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public final boolean isChecked() {
		return isChecked;
	}

	public final boolean isIntoContactList() {
		return isIntoContactList;
	}

	public final String getID() {
		return contactID;
	}

	public final void setGroupList(String[] groupList) {
		this.groupList = groupList;
	}

	public final void setID(String contactID) {
		this.contactID = contactID.toLowerCase();
	}

	public final void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public final String getNickname() {
		return nickname;
	}

	public final void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public final String getStatusText() {
		return statusText;
	}

	public final void setPersonalMessage(String personalMessage) {
		this.personalMessage = personalMessage;
	}

	public final String getPersonalMessage() {
		return personalMessage;
	}

	public final void setBlocked(boolean isBlocked) {
		this.isBlocked = isBlocked;
	}

	public final boolean isBlocked() {
		return isBlocked;
	}

	public final void setInPrivateConversation(int conversationID) {
		this.conversationID = conversationID;
	}

	public final boolean isInPrivateConversation() {
		return this.conversationID != CoreIMContact.NOT_IN_PRIVATE_CONVERSATION;
	}

	public final int getPrivateConversationID() {
		return this.conversationID;
	}

	public final void setStatus(int status) {
		// an offline contact is never shown as connected on mobile
		this.status = status;
		if (this.status == 0) {
			isConnectedOnMobile = false;
		}
	}

	public final int getStatus() {
		return this.status;
	}

	public final String[] getGroupList() {
		return groupList;
	}

	public final void setIsConnectedOnMobile(boolean isConnectedOnMobile) {
		this.isConnectedOnMobile = isConnectedOnMobile;
	}

	public final boolean isConnectedOnMobile() {
		return this.isConnectedOnMobile;
	}

	public final void setAvatarHash(String avatarHash) {
		this.avatarHash = avatarHash;
	}

	public final void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public final String getAvatarPath() {
		return avatarPath;
	}

	public final String getAvatarHash() {
		return avatarHash;
	}

	public final boolean isInGroup(String groupID) {
		// Scans the group ids from last to first with exact, case-sensitive equals; an empty array
		// gives false.
		int i = groupList.length;
		while (--i >= 0) {
			if (groupID.equals(groupList[i])) {
				return true;
			}
		}
		return false;
	}

}
