/*
 * Tracks one conversation: its participants, message list model, unread count, display flag and
 * whether the open-conversation notice still has to be sent to the server. Participants are kept
 * in an ordered list with nbContact counted alongside it. The first contact is the one
 * getContactId returns, and more than one contact makes it a multi conversation. History is
 * inserted at the front of the model while live messages are appended.
 */
package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;

import java.util.ArrayList;

public final class CoreIMConversation<M extends CoreIMMessage> {

	private ArrayList<String> contactID;
	private IxnevexListModel<M> messages;
	private int conversationID;
	private int unreadMessage;
	private int nbContact;
	private boolean isDisplayed;
	private boolean openConversationMustBeSent;

	/**
	 * Starts with one contact, no unread messages and marked as displayed.
	 */
	public CoreIMConversation(int idConversation, String idContact,boolean openConversationMustBeSent) {
		super();
		contactID = new ArrayList<String>(1);
		contactID.add(idContact);
		this.conversationID = idConversation;
		messages = new IxnevexListModel<M>();
		nbContact = 1;
		unreadMessage = 0;
		isDisplayed = true;
		this.openConversationMustBeSent=openConversationMustBeSent;
	}

	final void setOpenConversationHasBeenSentOnServer() {
		this.openConversationMustBeSent=false;
	}

	final boolean openConversationMustBeSentOnServer() {
		return this.openConversationMustBeSent;
	}
	
	public final int getConversationID() {
		return this.conversationID;
	}

	final void setConversationID(int conversationID) {
		this.conversationID = conversationID;
	}

	public final String getContactId() {
		return contactID.get(0);
	}

	public final ArrayList<String> getContacts(){
		return contactID;
	}
	
	public final int getNbContact() {
		return this.nbContact;
	}
	
	public final void addMessageIntoConversation(M imMessage){
		// A message tagged with another conversation id is dropped silently; an accepted message
		// marks the conversation displayed again.
		if (imMessage.getConversationID() == this.conversationID) {
			this.isDisplayed = true;
			this.messages.add(imMessage);
		}
	}
	
	public final IxnevexListModel<M> getMessages() {
		return messages;
	}
	
	public final boolean isMultiConversation(){
		return this.nbContact>1;
	}
	
	public final void addContactIntoConversation(String contactID){
		// Duplicates are ignored so nbContact stays equal to the list size; starting from "x",
		// adding "a" twice leaves the count at 2.
		if(this.contactID.indexOf(contactID)<0){
			this.contactID.add(contactID);
			nbContact++;
		}
	}
	
	public final void removeContactFromConversation(String contactID){
		// The count drops only when the contact was actually present.
		if(this.contactID.remove(contactID)){
			nbContact--;
		}
	}
	
	public final boolean isInConversation(String contact){
		return (this.contactID.indexOf(contact)!=-1);
	}

	public final void addUnreadMessage(){
		unreadMessage++;
	}
	
	public final int getNbUnreadMessage(){
		return unreadMessage;
	}
	
	public final void clearUnreadMessage(){
		unreadMessage=0;
	}
	
	public final boolean isDisplayed() {
		return this.isDisplayed;
	}
	
	public final void setDisplayed(boolean displayed) {
		this.isDisplayed=displayed;
	}
	
	final void updateModelMessage(){
		messages.updateAll();
	}
	
	/**
	 * Collects transfer ids in message order; duplicates are kept if several messages refer to one
	 * transfer.
	 */
	final ArrayList<Integer> getListFileTransferID(){
		ArrayList<Integer> fileTransferList=new ArrayList<Integer>();
		int ftID;
		int action;
		for(M im:messages){
			action=im.getActionMessage();
			// actions 4 and 5 are file transfer status messages
			if((action==4)||(action==5)){
				ftID=im.getFileTransferID();
				fileTransferList.add(Integer.valueOf(ftID));
			}
		}
		return fileTransferList;
	}

	/**
	 * Inserting at index i keeps the history in its own order ahead of existing messages: history
	 * [h1, h2] on [m1] gives [h1, h2, m1].
	 */
	void addHistory(ArrayList<M> history) {
		int size=history.size();
		for(int i=0;i<size;i++){
			messages.add(i,history.get(i));
		}
	}

	void clearConversation() {
		messages.clear();
	}

	/**
	 * Looks at the message before the last one: true with fewer than two messages or when that one
	 * is history. So [h1, m1] gives true and [m1, m2] gives false.
	 */
	boolean isFirstMessageOfConversation() {
		int size=messages.getSize();
		return (size>1?messages.getElement(size-2).isHistoryMessage():true);
	}
	
}
