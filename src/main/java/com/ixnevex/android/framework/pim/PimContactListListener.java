/*
 * Callbacks for adding or removing a contact in a list, and for display-name changes.
 */
package com.ixnevex.android.framework.pim;

public interface PimContactListListener	{
	
	public void pimContactListAddedIntoList(PIMContact pimContact);
	public void pimContactListRemovedFromList(PIMContact pimContact);
	public void pimContactListUpdateDisplayName();

}
