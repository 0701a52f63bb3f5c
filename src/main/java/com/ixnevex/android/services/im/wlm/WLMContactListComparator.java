package com.ixnevex.android.services.im.wlm;

import java.util.Comparator;
import com.ixnevex.android.cores.im.core.CoreIMConversation;

/**
 * To display the contacts list in a user-friendly way (online first, ...)
 */
public final class WLMContactListComparator implements Comparator<WLMContact>
{
	/**
	 * Reference to the WLMActivity
	 */
	private WLMActivity wlmActivity ;

	/**
	 * Constructor
	 */
	public WLMContactListComparator(WLMActivity wlmActivity)
	{
		this.wlmActivity = wlmActivity ;
	}

	/**
	 * @see Comparator#compare(Object, Object)
	 */
	public final int compare(WLMContact obj1, WLMContact obj2)
	{
		// Sort order: contacts with a displayed private conversation come first, then contacts
		// that are not offline, then contacts sorted case-insensitively by email or nickname, as
		// the activity setting chooses.
		try
		{
			int privateConversationID1 = obj1.getPrivateConversationID() ;
			int privateConversationID2 = obj2.getPrivateConversationID() ;

			boolean isInConversationObj1 = false ;
			boolean isInConversationObj2 = false ;

			// A conversation id of 0 means there is no private conversation, so no lookup is made.
			if( privateConversationID1 != 0 )
			{
				final CoreIMConversation<?> conversation1 = wlmActivity.getConversationByID(privateConversationID1) ;
				isInConversationObj1 = conversation1 != null && conversation1.isDisplayed() ;
			}

			if( privateConversationID2 != 0 )
			{
				final CoreIMConversation<?> conversation2 = wlmActivity.getConversationByID(privateConversationID2) ;
				isInConversationObj2 = conversation2 != null && conversation2.isDisplayed() ;
			}

			if( isInConversationObj1 && ! isInConversationObj2 )
			{
				return -1 ;
			}
			else if( ! isInConversationObj1 && isInConversationObj2 )
			{
				return 1 ;
			}
			else
			{
				int status1 = obj1.getStatus() ;
				int status2 = obj2.getStatus() ;

				// both are online
				if( ( ( status1 != WLMConstant.STATUS_OFFLINE ) && ( status2 != WLMConstant.STATUS_OFFLINE ) ) )
				{
					// we test with the user's choice
					return ( wlmActivity.isDisplayedByEmail() ) ? obj1.getID().compareToIgnoreCase(obj2.getID())
						                                        : obj1.getNickname().compareToIgnoreCase(obj2.getNickname()) ;
				}
				else if( ( ( status1 == WLMConstant.STATUS_OFFLINE ) && ( status2 != WLMConstant.STATUS_OFFLINE ) ) )
				{
					// we are offline, the other isn't
					return 1 ;
				}
				else if( ( ( status1 != WLMConstant.STATUS_OFFLINE ) && ( status2 == WLMConstant.STATUS_OFFLINE ) ) )
				{
					// we are online, the other offline
					return -1 ;
				}
				else
				{
					// both are offline, let's order by alphabet
					return ( wlmActivity.isDisplayedByEmail() ) ? obj1.getID().compareToIgnoreCase(obj2.getID())
		                                                        : obj1.getNickname().compareToIgnoreCase(obj2.getNickname()) ;
			    }
			}
		}
		catch(Exception e)
		{
			// Any exception makes the pair compare as equal.
			return 0 ;
		}
	}
}
