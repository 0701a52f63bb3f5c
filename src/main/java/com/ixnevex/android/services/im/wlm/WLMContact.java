package com.ixnevex.android.services.im.wlm;

import com.ixnevex.android.cores.im.core.CoreIMContact;

/**
 * Extension of CoreIMContact in order to hold a nameToDisplay
 * this nameToDisplay can be the nickName of the contact or it's email
 */
public final class WLMContact extends CoreIMContact
{
	/**
	 * display name of the Contact
	 */
	private CharSequence displayName ;

	/**
	 * Constructor
	 * @param contactIdentifier contact's identifier (WLM : email)
	 * @param nameToDisplay nameToDisplay of the contact wanted
	 */
	public WLMContact(String contactIdentifier, CharSequence nameToDisplay)
	{
		// The name to display is stored separately from the identifier and may hold either the
		// nickname or the email.
		super(contactIdentifier) ;
		displayName = nameToDisplay ;
	}

	/**
	 * set the nameToDisplay of the contact
	 * @param nameToDisplay wanted nameToDisplay
	 */
	public final void setNameToDisplay(CharSequence nameToDisplay)
	{
		// This changes only what lists show. The contact identifier passed to the constructor
		// stays the same.
		displayName = nameToDisplay ;
	}

	/**
	 * get the nameToDisplay of the contact
	 * @return displayed name of the contact
	 */
	public final CharSequence getNameToDisplay()
	{
		return displayName ;
	}
}
