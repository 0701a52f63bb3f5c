package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.ui.ixnevexList.FilterIxnevex;

/**
 * This object is necessary to filter the contact list. You have to create a filter and put it to
 * the associated group (GROUP_GROUP or GROUP_STATUS).
 */
public class CoreIMFilterContactList<C extends CoreIMContact> implements FilterIxnevex<C> {
	@Override
	public boolean isVisible(final C element) {
		// Only contacts whose status is not 0 are shown.
		return element.getStatus() == 0 ? false : true;
	}
}
