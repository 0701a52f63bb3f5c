package com.ixnevex.android.framework.pim;

import android.content.ContentProviderOperation;
import android.widget.Filterable;

import java.io.Serializable;

/**
 * <p>
 * Abstract class representing a particular object in the phone contact database
 * for which you want to change, insert, remove or simply retrieve the value.
 * </p>
 * <p>
 * To actually get the value or change it you should use one of the objects
 * which inherit from DataObject.
 * </p>
 * <p>
 * You should also be aware that this class is not thread safe.
 * </p>
 * 
 * @see DataEmail
 * @see DataName
 * @see DataPhone
 * @see DataOrganization
 */

public abstract class DataObject implements Comparable<Filterable>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The type is fixed here and never changes afterwards.
	 */
	DataObject(byte type) {
		this.type = type;
	}

	/**
	 * The type of this data object can be either TYPE_EMAIL, TYPE_PHOTO,
	 * TYPE_IM, TYPE_PHONE, TYPE_POSTAL, TYPE_NAME, TYPE_ORGANIZATION,
	 * TYPE_CALL or TYPE_SMS.
	 * 
	 * @return the type of this object.
	 */
	public final byte getDataObjectType() {
		return type;
	}

	/**
	 * The given field will be removed the next time the contact will be saved.
	 */
	public void delete() {
		// Marks the row whatever dataID holds. See updateDataState for what a later change does.
		setMustBeDeleted();
	}

	/**
	 * 
	 * @return See MUST_BE_INSERTED, MUST_BE_UPDATED, MUST_BE_DELETED and
	 *         NO_MODIFICATION.
	 */
	int getDataState() {
		return dataState;
	}

	/**
	 * 
	 * @return true if this object must be deleted next time the contact is
	 *         saved. So the caller should not use the getXXX() method
	 *         corresponding to this object (except getDataObjectType).
	 */
	public boolean isDeleted() {
		return dataState == MUST_BE_DELETED;
	}

	void setMustBeInserted() {
		dataState = MUST_BE_INSERTED;
	}

	void setMustBeUpdated() {
		dataState = MUST_BE_UPDATED;
	}

	void setNoModification() {
		dataState = NO_MODIFICATION;
	}

	void setMustBeDeleted() {
		dataState = MUST_BE_DELETED;
	}

	/**
	 * Picks the builder for the current state. Each builder re-checks the state and returns null
	 * otherwise, as does NO_MODIFICATION, so null means nothing to write. rawContactID is used
	 * only for inserts.
	 */
	ContentProviderOperation getQueryParameters(long rawContactID) {
		ContentProviderOperation patch;

		switch (getDataState()) {
			case MUST_BE_INSERTED:
				patch = getInsertQueryParameters(rawContactID);
				break;
			case MUST_BE_UPDATED:
				patch = getUpdateQueryParameters();
				break;
			case MUST_BE_DELETED:
				patch = getDeleteQueryParameters();
				break;
			default:
				patch = null;
		}
		return patch;
	}

	/**
	 * A dataID below zero marks an object never stored; the no-arg constructors use -1. For such
	 * an object, a change after delete() drops to NO_MODIFICATION because there is no row to
	 * remove, and a further change makes it an insert again. A stored row marked deleted stays
	 * deleted; otherwise any change makes it an update.
	 */
	protected void updateDataState() {
		if (dataID < 0) {
			if (isDeleted()) {
				setNoModification();
			}
			else {
				setMustBeInserted();
			}
		}
		else {
			if (!isDeleted()) {
				setMustBeUpdated();
			}
		}

	}

	/**
	 * 
	 * @return the DataID of this object.
	 */
	public int getDataID() {
		return dataID;
	}

	abstract ContentProviderOperation getUpdateQueryParameters();

	abstract ContentProviderOperation getInsertQueryParameters(long rawContactID);

	abstract ContentProviderOperation getDeleteQueryParameters();

	/**
	 * Stays -1 until setServiceID is called.
	 */
	private int serviceID = -1;

	/**
	 * 
	 * @return the field that should have been set with setServiceID().
	 */
	public int getServiceID() {
		return serviceID;
	}

	/**
	 * Associates a service ID with this field.
	 * 
	 * @param serviceID
	 *            the service ID.
	 */
	public void setServiceID(int serviceID) {
		this.serviceID = serviceID;
	}

	private byte type;

	/**
	 * The ID of the data in the database.
	 */
	protected int dataID;

	/**
	 * No need to update this information in the phone database.
	 */
	static final int NO_MODIFICATION = 0;

	/**
	 * New data must be inserted in the phone database.
	 */
	static final int MUST_BE_INSERTED = 1;

	/**
	 * Some of the fields in this data object have been modified and hence must
	 * be updated in the phone database.
	 */
	static final int MUST_BE_UPDATED = 2;

	/**
	 * The data represented by this object must be removed in the phone
	 * database. You should not use the getXXX() method corresponding to the
	 * type of this DataObject.
	 */
	static final int MUST_BE_DELETED = 3;

	/**
	 * Starts at NO_MODIFICATION, so an object read from a cursor writes nothing until a setter or
	 * delete() runs.
	 */
	private int dataState = NO_MODIFICATION;

	/*
	 * Android structure types
	 */

	public static final byte TYPE_UNKNOWN = 0;

	/**
	 * The data defines a phone number belonging to the user.
	 */
	public static final byte TYPE_PHONE = 1;

	/**
	 * The data defines an eMail address belonging to the user.
	 */
	public static final byte TYPE_EMAIL = 2;

	/**
	 * The data represents an entry of the call history.
	 * 
	 * @see DataCall
	 */
	public static final byte TYPE_CALL = 3;

	/**
	 * The data defines an instant messaging details belonging to the user.
	 */
	public static final byte TYPE_IM = 4;

	/**
	 * The data represents the first name, last name... of the user.
	 */
	public static final byte TYPE_NAME = 5;

	/**
	 * The data represents the photo/picture used to display the user.
	 */
	public static final byte TYPE_PHOTO = 6;

	/**
	 * The data defines a postal address belonging to the user.
	 */
	public static final byte TYPE_POSTAL = 7;

	/**
	 * The data defines organization related information about the user.
	 * 
	 * @see DataOrganization
	 */
	public static final byte TYPE_ORGANIZATION = 8;

	/**
	 * The data represents an entry of the sms history.
	 */
	public static final byte TYPE_SMS = 9;

}
