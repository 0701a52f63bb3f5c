package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListGroup;

/**
 * This object abstracts the groupement of the contact. This object keeps the group search id.
 * Two constructors will allow the differents initialization, in fonction of the groupement.
 *
 */
public class CoreIMGroup<CONTACT extends CoreIMContact> extends IxnevexExpandableListGroup<CONTACT> {
	
	/** Search id. */  
	public static final String GROUP_SEARCH_ID = "IM_GROUP_SEARCH_ID";
	
	/** Group id. */
	private String groupID;
	/** Group name. */
	private String groupName;
	/** Filter string for serach. */
	private String search;
	/** Flag to know if this group is just one for user online user. */
	private boolean isOnline;

	/**
	 * Constructor of this object. Friendly constructor to be use to create the real list.
	 * @param groupID The group id for this group.
	 * @param groupName The group name for this group.
	 */
	public CoreIMGroup(String groupID, String groupName){
		this.groupID = groupID;
		this.groupName = groupName;
	}
	
	/**
	 * Constructor of this object. Special constructor to use for the status groupement.
	 * @param isOnline Flag to know online or offline.
	 * @param groupName The group name for this group.
	 */
	public CoreIMGroup(boolean isOnline, String groupName){
		// A null group id is what marks a status group; filter and isStatusGroup both test it.
		this.groupID = null;
		this.groupName = groupName;
		this.isOnline = isOnline;
	}

	/**
	 * Simple getter to obtain the group id of this object.
	 * @return String: Return the group id
	 */
	public final String getGroupID(){
		return this.groupID;
	}
	
	/**
	 * Simple getter to obtain the group name of this object.
	 * @return String: Return the group name.
	 */
	public final String getGroupName(){
		return this.groupName;
	}
	
	@Override
	public boolean filter(CONTACT element) {
		boolean visible = true;
		if(this.groupID != null){
			// With no search, a group shows only its own members.
			if(this.search == null){
				visible = element.isInGroup(this.groupID);
			}else{
				// A search ignores group membership: a contact matches if its nickname, id or
				// personal message contains the text. Nickname and message are lowercased; the id
				// is compared as it is.
				if(element.getNickname().toLowerCase().indexOf(this.search) >= 0){
					visible = true;
				}else if(element.getID().indexOf(this.search) >= 0){
					visible = true;
				}else if(element.getPersonalMessage().toLowerCase().indexOf(this.search) >= 0){
					visible = true;
				}else{
					visible = false;
				}
			}
		}else{
			// Status groups ignore any search. The online group shows contacts whose status is not
			// 0, and the other one shows those with status 0.
			if(this.isOnline){
				visible = element.getStatus() == 0 ? false : true;
			}else{
				visible = element.getStatus() == 0 ? true : false;
			}
		}
		return visible;
	}
	
	/**
	 * This method will determine if a group is a status or a group gouping.
	 * @return
	 * 		boolean: true if it's a new status group.
	 */
	public final boolean isStatusGroup(){
		return this.groupID == null;
	}
	
	/**
	 * Change the search string to filter the elements.
	 * @param search The string to filter.
	 */
	public final void setSearchString(String search){
		// The text is lowercased once here so filter can compare it with lowercased fields. A null
		// argument throws.
		this.search = search.toLowerCase();
	}
	
	/**
	 * Obtain a string filter.
	 * @return
	 * 		String: Return the string to filter.
	 */
	public final String getSearch(){
		return this.search;
	}
	
	/**
	 * Return a string that is the name of the group.
	 */
	@Override
	public String getName() {
		return this.groupName;
	}
	
	public final boolean isOnlineGroup(){
		return this.isOnline;
	}
}
