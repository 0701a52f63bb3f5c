package com.ixnevex.android.services.im.wlm;

import com.ixnevex.android.cores.im.core.CoreIMGroup;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.text.UtilText;

import ixnevex.android.microsoft.wlm.R;

/**
 * Extension of CoreIMGroup in order to customise
 * getName (used for search group)
 */
public final class WLMGroup extends CoreIMGroup<WLMContact>
{
	/**
	 * Constructor for normal groups
	 * @param idGroup the identifier of the group
	 * @param name the name of the group
	 */
	public WLMGroup (String idGroup, String name)
	{
		super(idGroup, name) ;
	}

	/**
	 * Constructor for the default group
	 * @param isOnline the online flag of the group
	 * @param name the name of the group
	 */
	public WLMGroup (boolean isOnline, String name)
	{
		super(isOnline, name);
	}

	/**
	 * @see com.ixnevex.android.cores.im.core.CoreIMGroup#getName()
	 */
	public final String getName()
	{
		// The search group is recognised only by this fixed group id.
		if( "IM_GROUP_SEARCH_ID".equals(getGroupID()) )
		{
			// The search group's name is built from a string resource template, filled with the
			// group name and the search text.
			return UtilText.replaceParameters(Proxy.PROXY.serviceManager.getResources().getString(R.string.wlm_search_group_name), getGroupName(), getSearch()) ;
		}

		// All other groups keep the default name.
		return super.getName() ;
	}
}
