/*
 * Groups offers in the expandable list by a numeric ID and shows a name. An offer belongs to this
 * group only when its groupID equals the group's ID; the offer's own group name plays no part.
 */
package com.ixnevex.android.framework.subscription;

import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListGroup;

public class OfferGroup extends IxnevexExpandableListGroup<Offer> {

	private int groupeID;
	private String groupName;

	public OfferGroup(final int groupID, final String name) {
		this.groupeID = groupID;
		this.groupName = name;
	}

	public int getID() {
		return this.groupeID;
	}

	public String getName() {
		return this.groupName;
	}

	public boolean filter(final Offer element) {
		return (element.getGroupID() == this.groupeID);
	}
}
