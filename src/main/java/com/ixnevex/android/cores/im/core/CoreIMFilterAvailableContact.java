package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.ui.ixnevexList.FilterIxnevex;

/**
 * This object abstracts a filter for contact that we can see into a conversation. If we precise
 * the conversation that we are actually in, we can't see the contacts that are already in the
 * conversation. Another case to take into account is if the user is in the contact list, we don't
 * want the user of the contact list appear.
 */
public final class CoreIMFilterAvailableContact<C extends CoreIMContact> implements FilterIxnevex<C> {

	/** The id of the user, to avoid to show it in the contact view. */
	private String userID;
	/** The conversation where we want to add a contact. */
	private CoreIMConversation<? extends CoreIMMessage> conversationToCheck;

	/**
	 * Constructor of this filter. The user id is here to avoid ourself to be present into the list.
	 * @param userID The id of the user.
	 */
	public CoreIMFilterAvailableContact(final String userID){
		// A contact whose id equals this one is always hidden.
		this.userID = userID;
	}
	
	/**
	 * To set the conversation to check to not display contact already into.
	 * @param conversationToCheck The conversation.
	 */
	final void setConversationToCheck(final CoreIMConversation<? extends CoreIMMessage> conversationToCheck){
		this.conversationToCheck = conversationToCheck;
	}

	@Override
    public final boolean isVisible(final C element) {
		boolean visible = true;
		// A contact is hidden when its status is 0, when it is blocked, or when it is the user.
		// When a conversation is set, contacts already in it are hidden too.
		if(this.conversationToCheck == null){
			visible = element.getStatus() == 0 || element.isBlocked() || element.getID().equals(this.userID) ? false : true;
		}else{
			visible = element.getStatus() == 0 || element.isBlocked() || element.getID().equals(this.userID) || this.conversationToCheck.isInConversation(element.getID()) ? false : true;
		}
		return visible;
	}
}
