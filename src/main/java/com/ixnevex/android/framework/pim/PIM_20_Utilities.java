/*
 * Translates between short text labels and the integer type constants of Android's
 * ContactsContract data kinds, for email type, IM protocol, IM type, phone type, postal type and
 * organization type. Text to integer compares case-insensitively and falls back to the kind's
 * TYPE_CUSTOM or PROTOCOL_CUSTOM constant when nothing matches. Integer to text falls back to
 * "Other" for email and phone, and to "Custom" for the rest. Several kinds share labels such as
 * "Home" and "Work", so a label only has meaning together with its kind. The LIST arrays gather
 * each kind's labels in a fixed order.
 */
package com.ixnevex.android.framework.pim;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

public class PIM_20_Utilities
{
	//Email type
	public static final String EMAIL_HOME = "Home";
	public static final String EMAIL_WORK = "Work";
	public static final String EMAIL_OTHER = "Other";
	public static final String EMAIL_MOBILE = "Mobile";
	public static final String EMAIL_CUSTOM = "Custom";
		
	/**
	 * Labels in the order they are listed here, which differs from the order of the constants
	 * above; every entry is recognised by eMailTypeStringToInteger.
	 */
	public static final String[] EMAIL_TYPE_LIST = 
	{
		EMAIL_HOME,
		EMAIL_WORK,
		EMAIL_MOBILE,
		EMAIL_OTHER,
		EMAIL_CUSTOM
	}; 
	
	/**
	 * For example "work" or "WORK" gives Email.TYPE_WORK, while "Personal" matches nothing and
	 * gives Email.TYPE_CUSTOM.
	 */
	public static final int eMailTypeStringToInteger(String emailtype)
	{
		// Calling equalsIgnoreCase on the argument means a null label throws NullPointerException.
		if (emailtype.equalsIgnoreCase(EMAIL_WORK))
			return Email.TYPE_WORK;
		else if (emailtype.equalsIgnoreCase(EMAIL_MOBILE))
			return Email.TYPE_MOBILE;
		else if (emailtype.equalsIgnoreCase(EMAIL_HOME))
			return Email.TYPE_HOME;
		else if (emailtype.equalsIgnoreCase(EMAIL_OTHER))
			return Email.TYPE_OTHER;
		else 
			return Email.TYPE_CUSTOM;
		
	}
	
	/**
	 * Each named case maps back to its label, so the label survives a round trip through
	 * eMailTypeStringToInteger.
	 */
	public final static String eMailTypeIntegerToString(int emailtype)
	{
		String str = null;
		switch(emailtype)
		{
			case Email.TYPE_CUSTOM:
				str = EMAIL_CUSTOM;
				break;
			case Email.TYPE_HOME:
				str = EMAIL_HOME;
				break;
			case Email.TYPE_MOBILE:
				str = EMAIL_MOBILE;
				break;
			case Email.TYPE_OTHER:
				str = EMAIL_OTHER;
				break;
			case Email.TYPE_WORK:
				str = EMAIL_WORK;
				break;
			// A code with no case here becomes "Other", so converting it back gives
			// Email.TYPE_OTHER rather than the code passed in.
			default:
				str = EMAIL_OTHER;
				break;
		}
		return str;
	}
	
	//IM Protocol	
	public static final String IM_PROTOCOL_AIM = "Aim";
	public static final String IM_PROTOCOL_MSN = "MSN";
	public static final String IM_PROTOCOL_YAHOO = "Yahoo";
	public static final String IM_PROTOCOL_SKYPE = "Skype";
	public static final String IM_PROTOCOL_QQ = "QQ";
	public static final String IM_PROTOCOL_GOOGLE_TALK = "GTalk";
	public static final String IM_PROTOCOL_ICQ = "ICQ";
	public static final String IM_PROTOCOL_JABBER = "Jabber";
	public static final String IM_PROTOCOL_NETMEETING = "NetMeeting";
	public static final String IM_PROTOCOL_CUSTOM = "Custom";
	
	/**
	 * Sorted alphabetically by label, which puts "Custom" second instead of last.
	 */
	public static final String[] IM_PROTOCOL_LIST = 
	{
		IM_PROTOCOL_AIM,
		IM_PROTOCOL_CUSTOM,
		IM_PROTOCOL_GOOGLE_TALK,
		IM_PROTOCOL_ICQ,
		IM_PROTOCOL_JABBER,
		IM_PROTOCOL_MSN,
		IM_PROTOCOL_NETMEETING,
		IM_PROTOCOL_QQ,
		IM_PROTOCOL_SKYPE,
		IM_PROTOCOL_YAHOO
	}; 
	
	/**
	 * Same case-insensitive matching as the email method, for example "gtalk" gives
	 * Im.PROTOCOL_GOOGLE_TALK; a null argument throws NullPointerException.
	 */
	public static int imProtocolStringToInteger(String improtocol)
	{
		if(improtocol.equalsIgnoreCase(IM_PROTOCOL_AIM))
			return Im.PROTOCOL_AIM;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_MSN))
			return Im.PROTOCOL_MSN;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_YAHOO))
			return Im.PROTOCOL_YAHOO;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_SKYPE))
			return Im.PROTOCOL_SKYPE;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_QQ))
			return Im.PROTOCOL_QQ;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_GOOGLE_TALK))
			return Im.PROTOCOL_GOOGLE_TALK;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_ICQ))
			return Im.PROTOCOL_ICQ;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_JABBER))
			return Im.PROTOCOL_JABBER;
		else if (improtocol.equalsIgnoreCase(IM_PROTOCOL_NETMEETING))
			return Im.PROTOCOL_NETMEETING;
		else
			return Im.PROTOCOL_CUSTOM;
	}
	
	public static String imProtocolIntegerToString(int improtocol)
	{
		// The starting value is always overwritten, because the default branch also assigns
		// "Custom".
		String str = IM_PROTOCOL_CUSTOM;
		switch(improtocol)
		{
			case Im.PROTOCOL_AIM:
				str = IM_PROTOCOL_AIM;
				break;
			case Im.PROTOCOL_CUSTOM:
				str = IM_PROTOCOL_CUSTOM;
				break;
			case Im.PROTOCOL_GOOGLE_TALK:
				str = IM_PROTOCOL_GOOGLE_TALK;
				break;
			case Im.PROTOCOL_ICQ:
				str = IM_PROTOCOL_ICQ;
				break;
			case Im.PROTOCOL_JABBER:
				str = IM_PROTOCOL_JABBER;
				break;
			case Im.PROTOCOL_MSN:
				str = IM_PROTOCOL_MSN;
				break;
			case Im.PROTOCOL_NETMEETING:
				str = IM_PROTOCOL_NETMEETING;
				break;	
			case Im.PROTOCOL_QQ:
				str = IM_PROTOCOL_QQ;
				break;	
			case Im.PROTOCOL_SKYPE:
				str = IM_PROTOCOL_SKYPE;
				break;
			case Im.PROTOCOL_YAHOO:
				str = IM_PROTOCOL_YAHOO;
				break;	
			default:
				str = IM_PROTOCOL_CUSTOM;
				break;
		}
		return str;
	}
	
	//IM TYPE	
	public static final String IM_TYPE_HOME = "Home";
	public static final String IM_TYPE_WORK = "Work";
	public static final String IM_TYPE_OTHER = "Other";
	public static final String IM_TYPE_CUSTOM = "Custom";
	
	/**
	 * Labels for Im.TYPE constants; this class only converts these from integer to text.
	 */
	public static final String[] IM_TYPE_LIST = 
	{
		IM_TYPE_HOME,
		IM_TYPE_WORK,
		IM_TYPE_OTHER,
		IM_TYPE_CUSTOM
	}; 
	
	

	/**
	 * Any code other than the four handled ones, for example a type defined by another app, is
	 * reported as "Custom".
	 */
	public static String imTypeIntegerToString(int imType)
	{
		String str = IM_TYPE_CUSTOM;
		switch( imType)
		{
			case Im.TYPE_CUSTOM:
				str = IM_TYPE_CUSTOM;
				break;
			case Im.TYPE_HOME:
				str = IM_TYPE_HOME;
				break;
			case Im.TYPE_WORK:
				str = IM_TYPE_WORK;
				break;
			case Im.TYPE_OTHER:
				str = IM_TYPE_OTHER;
				break;
			default:
				str = IM_TYPE_CUSTOM;
				break;	
		}
		return str;
	}
	
	//Phone type 
	public static final String PHONE_HOME = "Home";
	public static final String PHONE_MOBILE = "Mobile";
	public static final String PHONE_WORK = "Work";
	public static final String PHONE_FAX_WORK = "WorkFax";
	public static final String PHONE_FAX_HOME =	"HomeFax";
	public static final String PHONE_PAGER = "Pager";
	public static final String PHONE_OTHER = "Other";
	public static final String PHONE_CALLBACK = "Callback";
	public static final String PHONE_CAR = "Car";
	public static final String PHONE_COMPANY_MAIN = "MainCompany";
	public static final String PHONE_ISDN = "ISDN";
	public static final String PHONE_MAIN = "Main";
	public static final String PHONE_OTHER_FAX = "OtherFax";
	public static final String PHONE_RADIO = "Radio";
	public static final String PHONE_TELEX = "Telex";
	public static final String PHONE_TTY_TDD = "TTY_TTD";
	public static final String PHONE_WORK_MOBILE = "MobileWork";
	public static final String PHONE_WORK_PAGER = "PagerWork";
	public static final String PHONE_ASSISTANT = "Assistant";
	public static final String PHONE_MMS = "MMS";
	public static final String PHONE_CUSTOM = "Custom";
	
	/**
	 * "Mobile" comes first, the other labels follow in alphabetical order and "Custom" comes last.
	 */
	public static final String[] PHONE_TYPE_LIST = 
	{
		PHONE_MOBILE,
		PHONE_ASSISTANT,
		PHONE_CALLBACK,		
		PHONE_CAR,
		PHONE_COMPANY_MAIN,		
		PHONE_FAX_HOME,
		PHONE_FAX_WORK,
		PHONE_HOME,
		PHONE_ISDN,
		PHONE_MAIN,
		PHONE_MMS,
		PHONE_OTHER,
		PHONE_OTHER_FAX,
		PHONE_PAGER,
		PHONE_RADIO,
		PHONE_TELEX,
		PHONE_TTY_TDD,
		PHONE_WORK,
		PHONE_WORK_MOBILE,
		PHONE_WORK_PAGER,
		PHONE_CUSTOM		
	};


	/**
	 * Each label is tried in turn until one matches without regard to case; no match, including an
	 * empty string, gives Phone.TYPE_CUSTOM.
	 */
	public static int telTypeStringToInteger(String teltype)
	{
		if (teltype.equalsIgnoreCase(PHONE_ASSISTANT))
			return Phone.TYPE_ASSISTANT;
		else if (teltype.equalsIgnoreCase(PHONE_CALLBACK))
			return Phone.TYPE_CALLBACK;
		else if (teltype.equalsIgnoreCase(PHONE_CAR))
			return Phone.TYPE_CAR;
		else if (teltype.equalsIgnoreCase(PHONE_COMPANY_MAIN))
			return Phone.TYPE_COMPANY_MAIN;
		else if (teltype.equalsIgnoreCase(PHONE_FAX_HOME))
			return Phone.TYPE_FAX_HOME;
		else if (teltype.equalsIgnoreCase(PHONE_FAX_WORK))
			return Phone.TYPE_FAX_WORK;
		else if (teltype.equalsIgnoreCase(PHONE_HOME))
			return Phone.TYPE_HOME;
		else if (teltype.equalsIgnoreCase(PHONE_ISDN))
			return Phone.TYPE_ISDN;
		else if (teltype.equalsIgnoreCase(PHONE_MAIN))
			return Phone.TYPE_MAIN;
		else if (teltype.equalsIgnoreCase(PHONE_MMS))
			return Phone.TYPE_MMS;
		else if (teltype.equalsIgnoreCase(PHONE_MOBILE))
			return Phone.TYPE_MOBILE;
		else if (teltype.equalsIgnoreCase(PHONE_OTHER))
			return Phone.TYPE_OTHER;
		else if (teltype.equalsIgnoreCase(PHONE_OTHER_FAX))
			return Phone.TYPE_OTHER_FAX;
		else if (teltype.equalsIgnoreCase(PHONE_PAGER))
			return Phone.TYPE_PAGER;
		else if (teltype.equalsIgnoreCase(PHONE_RADIO))
			return Phone.TYPE_RADIO;
		else if (teltype.equalsIgnoreCase(PHONE_TELEX))
			return Phone.TYPE_TELEX;
		else if (teltype.equalsIgnoreCase(PHONE_TTY_TDD))
			return Phone.TYPE_TTY_TDD;
		else if (teltype.equalsIgnoreCase(PHONE_WORK))
			return Phone.TYPE_WORK;
		else if (teltype.equalsIgnoreCase(PHONE_WORK_MOBILE))
			return Phone.TYPE_WORK_MOBILE;
		else if (teltype.equalsIgnoreCase(PHONE_WORK_PAGER))
			return Phone.TYPE_WORK_PAGER;
		else 
			return Phone.TYPE_CUSTOM;
	}
	
	/**
	 * The text of every label here is accepted again by telTypeStringToInteger, so known codes
	 * round-trip unchanged.
	 */
	public static String telTypeIntegerToString(int teltype)
	{
		// With no default branch, this starting value is what an unlisted code returns, so it
		// comes back as "Other" and would convert to Phone.TYPE_OTHER.
		String str =PHONE_OTHER ;
		switch (teltype)
		{
			case Phone.TYPE_ASSISTANT:
				str = PHONE_ASSISTANT;
				break;
			case Phone.TYPE_CALLBACK:
				str = PHONE_CALLBACK;
				break;
			case Phone.TYPE_CAR:
				str = PHONE_CAR;
				break;
			case Phone.TYPE_COMPANY_MAIN:
				str = PHONE_COMPANY_MAIN;
				break;
			case Phone.TYPE_FAX_HOME:
				str = PHONE_FAX_HOME;
				break;
			case Phone.TYPE_FAX_WORK:
				str = PHONE_FAX_WORK;
				break;
			case Phone.TYPE_HOME:
				str = PHONE_HOME;
				break;
			case Phone.TYPE_ISDN:
				str = PHONE_ISDN;
				break;
			case Phone.TYPE_MAIN:
				str = PHONE_MAIN;
				break;	
			case Phone.TYPE_MMS:
				str = PHONE_MMS;
				break;
			case Phone.TYPE_MOBILE:
				str = PHONE_MOBILE;
				break;
			case Phone.TYPE_OTHER:
				str = PHONE_OTHER;
				break;
			case Phone.TYPE_OTHER_FAX:
				str = PHONE_OTHER_FAX;
				break;	
			case Phone.TYPE_PAGER:
				str = PHONE_PAGER;
				break;	
			case Phone.TYPE_RADIO:
				str = PHONE_RADIO;
				break;
			case Phone.TYPE_TELEX:
				str = PHONE_TELEX;
				break;	
			case Phone.TYPE_TTY_TDD:
				str = PHONE_TTY_TDD;
				break;	
			case Phone.TYPE_WORK:
				str = PHONE_WORK;
				break;
			case Phone.TYPE_WORK_MOBILE:
				str = PHONE_WORK_MOBILE;
				break;	
			case Phone.TYPE_WORK_PAGER:
				str = PHONE_WORK_PAGER;
				break;	
			case Phone.TYPE_CUSTOM:
				str = PHONE_CUSTOM;
				break;
			
		}
		return str;
	}
	
	
	//Structured Postal Type	
	public static final String STRUCTURED_POSTAL_TYPE_HOME = "Home";
	public static final String STRUCTURED_POSTAL_TYPE_WORK = "Work";
	public static final String STRUCTURED_POSTAL_TYPE_OTHER = "Other";
	public static final String STRUCTURED_POSTAL_TYPE_CUSTOM = "Custom";
	
	/**
	 * Labels for the four StructuredPostal types handled by the two methods below.
	 */
	public static final String[] STRUCTURED_POSTAL_TYPE_LIST = 
	{
		STRUCTURED_POSTAL_TYPE_HOME,
		STRUCTURED_POSTAL_TYPE_WORK,
		STRUCTURED_POSTAL_TYPE_OTHER,
		STRUCTURED_POSTAL_TYPE_CUSTOM
	}; 
	
	/**
	 * A code outside the four cases is reported as "Custom".
	 */
	public static String structuredPostalTypeIntegerToString(int structuredPostalType)
	{
		String str = STRUCTURED_POSTAL_TYPE_CUSTOM;
		switch( structuredPostalType)
		{
			case StructuredPostal.TYPE_CUSTOM:
				str = STRUCTURED_POSTAL_TYPE_CUSTOM;
				break;
			case StructuredPostal.TYPE_HOME:
				str = STRUCTURED_POSTAL_TYPE_HOME;
				break;
			case StructuredPostal.TYPE_WORK:
				str = STRUCTURED_POSTAL_TYPE_WORK;
				break;
			case StructuredPostal.TYPE_OTHER:
				str = STRUCTURED_POSTAL_TYPE_OTHER;
				break;
			default:
				str = STRUCTURED_POSTAL_TYPE_CUSTOM;
				break;	
		}
		return str;
	}
	
	public static int structuredPostalTypeStringToInteger(String structuredPostalTypeString)
	{
		// Starts at the custom type and is only replaced on a match, so "Home" gives TYPE_HOME and
		// "Billing" stays TYPE_CUSTOM.
		int type = StructuredPostal.TYPE_CUSTOM;
		if (structuredPostalTypeString.equalsIgnoreCase(STRUCTURED_POSTAL_TYPE_HOME))
			type = StructuredPostal.TYPE_HOME;
		else if (structuredPostalTypeString.equalsIgnoreCase(STRUCTURED_POSTAL_TYPE_OTHER))
			type = StructuredPostal.TYPE_OTHER;
		else if (structuredPostalTypeString.equalsIgnoreCase(STRUCTURED_POSTAL_TYPE_WORK))
			type = StructuredPostal.TYPE_WORK;
		return type;
	}
	
	
	//Organisation type	
	public static final String ORGANIZATION_TYPE_WORK = "Work";
	public static final String ORGANIZATION_TYPE_OTHER = "Other";
	public static final String ORGANIZATION_TYPE_CUSTOM = "Custom";
	
	/**
	 * Labels for the three Organization types that the two methods below convert.
	 */
	public static final String[] ORGANIZATION_TYPE_LIST = 
	{
		ORGANIZATION_TYPE_WORK,
		ORGANIZATION_TYPE_OTHER,
		ORGANIZATION_TYPE_CUSTOM
	}; 
	
	/**
	 * Codes other than custom, other and work, for example an unlisted type, fall through to
	 * "Custom".
	 */
	public static String organizationTypeIntegerToString(int organizationType)
	{
		String str = ORGANIZATION_TYPE_CUSTOM;
		switch(organizationType)
		{
			case Organization.TYPE_CUSTOM:
				str = ORGANIZATION_TYPE_CUSTOM;
				break;
			case Organization.TYPE_OTHER:
				str = ORGANIZATION_TYPE_OTHER;
				break;
			case Organization.TYPE_WORK:
				str = ORGANIZATION_TYPE_WORK;
				break;
			default:
				str = ORGANIZATION_TYPE_CUSTOM;
				break;	
		}
		return str;
	}
	
	public static int organizationTypeStringToInteger(String organizationTypeString)
	{
		// Same pattern as the postal lookup: "other" in any case gives TYPE_OTHER and anything
		// unmatched keeps TYPE_CUSTOM; null throws NullPointerException.
		int type = Organization.TYPE_CUSTOM;
		if (organizationTypeString.equalsIgnoreCase(ORGANIZATION_TYPE_WORK))
			type = Organization.TYPE_WORK;
		else if (organizationTypeString.equalsIgnoreCase(ORGANIZATION_TYPE_OTHER))
			type = Organization.TYPE_OTHER;
		return type;
	}

}
