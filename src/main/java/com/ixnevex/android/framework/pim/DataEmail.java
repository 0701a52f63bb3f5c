/*
 * Models one email row of the contacts Data table, built either from a cursor or empty and filled
 * by initializeData. Setters record the change through DataObject.updateDataState, and the
 * get*QueryParameters method matching the resulting state turns the object into one
 * ContentProviderOperation. Each of them returns null when the state does not match. compareTo
 * orders emails by type, then type label, then address.
 */
package com.ixnevex.android.framework.pim;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.widget.Filterable;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class DataEmail extends DataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Columns are looked up by name, so projection order does not matter. _ID, DATA1 and DATA2 must be
	 * in the projection, or getColumnIndex returns -1 and the read throws. The type name is
	 * derived from the type, or read from DATA3 for a custom type.
	 */
	DataEmail(Cursor cursor) {
		super(DataObject.TYPE_EMAIL);
		dataID = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
		email = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
		type = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.DATA2));
		if (type == CommonDataKinds.Email.TYPE_CUSTOM) {
			String label = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
			typeName = label == null ? "" : label;
		} else {
			typeName = PIM_20_Utilities.eMailTypeIntegerToString(type);
		}
	}

	/**
	 * Projection for cursors passed to the cursor constructor; it contains every column that
	 * constructor reads.
	 */
	public static final String[] fieldGetInformationEmail = {
			ContactsContract.Data._ID, ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2, ContactsContract.Data.DATA3 };
	private String email;

	private int type;

	private String typeName;

	/**
	 * A negative dataID makes updateDataState choose insert rather than update for a later setter
	 * call.
	 */
	public DataEmail() {
		super(DataObject.TYPE_EMAIL);
		dataID = -1;
		email = "";
		type = CommonDataKinds.Email.TYPE_OTHER;
		typeName = "";
	}

	/**
	 * The typeName argument is kept only for TYPE_CUSTOM; any other type gets its derived name.
	 * The object is marked for insert whatever its dataID.
	 */
	public void initializeData(String email, int type, String typeName) {
		this.email = email;
		this.type = type;
		if (this.type == CommonDataKinds.Email.TYPE_CUSTOM) {
			this.typeName = typeName;
		}
		else {
			this.typeName = PIM_20_Utilities.eMailTypeIntegerToString(this.type);
		}
		setMustBeInserted();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		updateDataState();
	}

	public int getType() {
		return type;
	}

	/**
	 * Any custom label is replaced by the name derived from the new type.
	 */
	public void setType(int type) {
		this.type = type;
		this.typeName = PIM_20_Utilities.eMailTypeIntegerToString(this.type);
		updateDataState();
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * The label is stored as given, and the type becomes whatever eMailTypeStringToInteger maps it
	 * to.
	 */
	public void setCustomTypeName(String typeName) {
		this.type = PIM_20_Utilities.eMailTypeStringToInteger(typeName);
		this.typeName = typeName;
		updateDataState();
	}

	@Override
	protected ContentProviderOperation getUpdateQueryParameters() {
		if (getDataState() != DataObject.MUST_BE_UPDATED) {
			return null;
		}
		else {
			// The row is selected by dataID, and all three columns are written, not only the
			// changed one.
			return ContentProviderOperation.newUpdate(
					ContactsContract.Data.CONTENT_URI).withSelection(
					ContactsContract.Data._ID + "=?",
					new String[] { String.valueOf(dataID) }).withValue(
					ContactsContract.Data.DATA1, email).withValue(
					ContactsContract.Data.DATA2, type).withValue(
					ContactsContract.Data.DATA3, typeName).build();
		}
	}

	@Override
	protected ContentProviderOperation getInsertQueryParameters(long rawContactID) {
		if (getDataState() != DataObject.MUST_BE_INSERTED) {
			return null;
		}
		else {
			// MIMETYPE tells the provider this Data row is an email, and RAW_CONTACT_ID attaches
			// it to its raw contact.
			return ContentProviderOperation.newInsert(
					ContactsContract.Data.CONTENT_URI).withValue(
					ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(
							ContactsContract.Data.DATA1, email).withValue(
							ContactsContract.Data.DATA2, type).withValue(
							ContactsContract.Data.DATA3, typeName).build();
		}
	}

	@Override
	protected ContentProviderOperation getDeleteQueryParameters() {
		if (getDataState() != DataObject.MUST_BE_DELETED) {
			return null;
		}
		else {
			return ContentProviderOperation.newDelete(
					ContactsContract.Data.CONTENT_URI).withSelection(
					ContactsContract.Data._ID + "=?",
					new String[] { String.valueOf(dataID) }).build();
		}
	}

	/**
	 * Clears the fields but keeps dataState; with dataID 0 a later setter marks an update.
	 */
	public void destroy() {
		dataID = 0;
		email = null;
		type = 0;
		typeName = null;
	}

	@Override
	public int compareTo(Filterable otherDataObject) {
		// A non-null argument that is not a DataEmail throws ClassCastException here; a null
		// argument gives 0.
		DataEmail otherDataEmail = (DataEmail) otherDataObject;
		if (otherDataEmail == null) {
			return 0;
		}
		// Type difference decides first, e.g. types 1 and 3 give -2.
		int compare = this.type - otherDataEmail.type;
		if (compare != 0) {
			return compare;
		}
		// Labels count only when both are non-null; otherwise comparison falls through to the
		// address.
		if ((this.typeName != null) && (otherDataEmail.typeName != null)) {
			compare = this.typeName.compareToIgnoreCase(otherDataEmail.typeName);
			if (compare != 0) {
				return compare;
			}
		}

		// A null address sorts after a non-null one: null versus "a" gives 1, and two nulls give
		// 0.
		if (this.email == null) {
			return otherDataEmail.email == null ? 0 : 1;
		}
		if (otherDataEmail.email == null) {
			return -1;
		}
		compare = this.email.compareToIgnoreCase(otherDataEmail.email);
		return compare;
	}

}
