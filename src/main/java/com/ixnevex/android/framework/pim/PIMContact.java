/*
 * Holds one contact in memory: its ids, display name, a favourite flag, a photo id, one name item,
 * and lists of email, organization, phone and postal items. Both constructors go through
 * initPIMContact, so every contact starts with a fresh DataName and four empty lists instead of
 * nulls. The addX methods append items through addData, which skips an item equal to one already
 * held. getQueryParameters then walks the name and each list in a fixed order and gathers one
 * ContentProviderOperation per changed item, tied to rawContactID.
 */
package com.ixnevex.android.framework.pim;

import android.content.ContentProviderOperation;

import java.io.Serializable;
import java.util.ArrayList;

public class PIMContact implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Value kept in idPhoto when no photo is attached; initPIMContact gives it to every new
	 * contact.
	 */
	public static final int ID_NOPHOTO = -1;
	
	
	/**
	 * No setter exists, so only a constructor sets this; the no-argument constructor leaves it at
	 * -1.
	 */
	private long id;
	/**
	 * A negative value makes getQueryParameters return an empty batch, so set a real raw contact
	 * id before asking for operations.
	 */
	private long rawContactID;
	private String lookupKey;
	private String displayName;
	private boolean isFavorite;
	
	private int idPhoto;
	
	private DataName dataName;
	private ArrayList<DataEmail> arrayDataEmail;
	private ArrayList<DataOrganization> arrayDataOrganization;
	private ArrayList<DataPhone> arrayDataPhone;
	private ArrayList<DataStructuredPostal> arrayDataStructuredPostal;
	
	public PIMContact()
	{
		initPIMContact(-1, -1, "", "", false);
	}

	/**
	 * Only the exact text "1" marks a favourite; "true" or "0" give false, and a null value throws
	 * NullPointerException from equals.
	 */
	public PIMContact(long id, long rawContactID, String lookupKey, String displayName, String isFavorite)
	{
		initPIMContact(id, rawContactID, lookupKey, displayName, (isFavorite.equals("1"))?true:false);
	}

	/**
	 * Shared by both constructors so the photo marker and the empty collections are set up in one
	 * place.
	 */
	private void initPIMContact(long id, long rawContactID, String lookupKey, String displayName, boolean isFavorite)
	{
		this.id = id;
		this.rawContactID = rawContactID;
		this.lookupKey = lookupKey;
		this.displayName = displayName;
		this.isFavorite = isFavorite;
		this.idPhoto = ID_NOPHOTO;
		
		this.dataName = new DataName();
		this.arrayDataEmail = new ArrayList<DataEmail>();
		this.arrayDataPhone = new ArrayList<DataPhone>();
		this.arrayDataOrganization = new ArrayList<DataOrganization>();
		this.arrayDataStructuredPostal = new ArrayList<DataStructuredPostal>();
	}
	
	public long getRawContactID()
	{
		return this.rawContactID;
	}
	
	public void setRawContactID(long rawContactID)
	{
		this.rawContactID = rawContactID;
	}
	
	public String getLookupKey()
	{
		return lookupKey;
	}

	public void setLookupKey(String lookupKey)
	{
		this.lookupKey = lookupKey;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public boolean isFavorite()
	{
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite)
	{
		this.isFavorite = isFavorite;
	}

	public long getId()
	{
		return id;
	}

	public DataName getDataName()
	{
		return dataName;
	}

	/**
	 * getQueryParameters calls getDataState on this item, so it must not be null when that runs.
	 */
	public void setDataName(DataName dataName)
	{
		this.dataName = dataName;
	}
	
	public ArrayList<DataEmail> getArrayDataEmail()
	{
		return arrayDataEmail;
	}

	/**
	 * Keeps the given list object itself, so later addDataEmail calls and getQueryParameters work
	 * on the caller's list.
	 */
	public void setArrayDataEmail(ArrayList<DataEmail> arrayDataEmail)
	{
		this.arrayDataEmail = arrayDataEmail;
	}

	public void setArrayDataPhone(ArrayList<DataPhone> arrayDataPhone)
	{
		this.arrayDataPhone = arrayDataPhone;
	}
	
	public ArrayList<DataOrganization> getArrayDataOrganization()
	{
		return arrayDataOrganization;
	}

	public void setArrayDataOrganization(ArrayList<DataOrganization> arrayDataOrganization)
	{
		this.arrayDataOrganization = arrayDataOrganization;
	}	
	
	public ArrayList<DataPhone> getArrayDataPhone()
	{
		return arrayDataPhone;
	}
	
	/**
	 * Despite its name, this replaces the whole phone list, as setArrayDataPhone does; the
	 * single-item overload below appends instead.
	 */
	public void addDataPhone(ArrayList<DataPhone> arrayDataPhone)
	{
		this.arrayDataPhone = arrayDataPhone;
	}
	
	public ArrayList<DataStructuredPostal> getArrayDataStructuredPostal()
	{
		return arrayDataStructuredPostal;
	}

	public void setArrayDataStructuredPostal(
			ArrayList<DataStructuredPostal> arrayDataStructuredPostal)
	{
		this.arrayDataStructuredPostal = arrayDataStructuredPostal;
	}

	/**
	 * Duplicate checks use the element type's equals, so an item equal to one already in the list
	 * is dropped silently.
	 */
	private <T extends DataObject> void addData(ArrayList<T> arrayData,
			T data)
	{
		if (!arrayData.contains(data))
			arrayData.add(data);
	}
	
	public void addDataEmail(DataEmail dataEmail)
	{
		addData(arrayDataEmail, dataEmail);
	}

	public void addDataOrganization(DataOrganization dataOrganization)
	{
		addData(arrayDataOrganization, dataOrganization);
	}	
	
	public void addDataPhone(DataPhone dataPhone)
	{
		addData(arrayDataPhone, dataPhone);
	}
	
	public void addDataStructuredPostal(DataStructuredPostal dataStructuredPostal)
	{
		addData(arrayDataStructuredPostal, dataStructuredPostal);
	}
	
	// Collects the operations for every data item whose state is not 0 (modified)
	ArrayList<ContentProviderOperation> getQueryParameters()
	{
		ArrayList<ContentProviderOperation> ops = null;
			
		// Items are only turned into operations once the contact is tied to a raw contact of id
		// zero or more.
		if (rawContactID >= 0)
		{
			ops = new ArrayList<ContentProviderOperation>();

			// Order of the batch is name, then emails, organizations, phones and postal addresses,
			// each list in insertion order.
			if (dataName.getDataState() != 0)
				ops.add(dataName.getQueryParameters(rawContactID));
			
			int i, size;

			size = arrayDataEmail.size();
			for (i=0;i<size;i++)
			{
				DataEmail dataEmail = arrayDataEmail.get(i);
				if (dataEmail.getDataState() != 0)
					ops.add(dataEmail.getQueryParameters(rawContactID));
			}
			
			size = arrayDataOrganization.size();
			for (i=0;i<size;i++)
			{
				DataOrganization dataOrganization = arrayDataOrganization.get(i);
				if (dataOrganization.getDataState() != 0)
					ops.add(dataOrganization.getQueryParameters(rawContactID));
			}		

			size = arrayDataPhone.size();
			for (i=0;i<size;i++)
			{
				DataPhone dataPhone = arrayDataPhone.get(i);
				if (dataPhone.getDataState() != 0)
					ops.add(dataPhone.getQueryParameters(rawContactID));
			}
			
			size = arrayDataStructuredPostal.size();
			for (i=0;i<size;i++)
			{
				DataStructuredPostal dataStructuredPostal = arrayDataStructuredPostal.get(i);
				if (dataStructuredPostal.getDataState() != 0)
					ops.add(dataStructuredPostal.getQueryParameters(rawContactID));
			}
		}
		else
		{
			// Returns an empty list rather than null, so callers can iterate the result unchecked;
			// for example new PIMContact() has rawContactID -1 and yields no operations even with
			// items added.
			ops = new ArrayList<ContentProviderOperation>();
		}
		
		return ops;
	}


}
