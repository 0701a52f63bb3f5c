/*
 * Models the structured-name row of a contact: family, given and middle names, their phonetic
 * forms, prefix and suffix. An object comes from a cursor row or from the no-argument constructor
 * plus initializeData. After that, setters or update() mark it through DataObject.updateDataState.
 * DataObject.getQueryParameters then calls the get*QueryParameters method for the current state,
 * which builds one insert, update or delete ContentProviderOperation on the Data table. compareTo
 * sorts names by family, given and middle name, ignoring case.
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
public class DataName extends DataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Columns are read by position, so the cursor must use fieldGetInformationName in its exact
	 * order. For example, position 1 is DATA3, the family name, and position 7 is DATA4, the
	 * prefix.
	 */
	DataName(Cursor cursor) {
		super(DataObject.TYPE_NAME);
		dataID = cursor.getInt(ID);
		familyName = cursor.getString(FAMILY_NAME);
		givenName = cursor.getString(GIVEN_NAME);
		middleName = cursor.getString(MIDDLE_NAME);
		phoneticFamilyName = cursor.getString(PHONETIC_FAMILY_NAME);
		phoneticGivenName = cursor.getString(PHONETIC_GIVEN_NAME);
		phoneticMiddleName = cursor.getString(PHONETIC_MIDDLE_NAME);
		prefix = cursor.getString(PREFIX);
		suffix = cursor.getString(SUFFIX);
	}

	/**
	 * This order must match the position constants below and the DATA columns written on insert
	 * and update. Reorder all three together.
	 */
	public static final String[] fieldGetInformationName = {
			ContactsContract.Data._ID, ContactsContract.Data.DATA3,
			ContactsContract.Data.DATA2, ContactsContract.Data.DATA5,
			ContactsContract.Data.DATA9, ContactsContract.Data.DATA7,
			ContactsContract.Data.DATA8, ContactsContract.Data.DATA4,
			ContactsContract.Data.DATA6 };

	/**
	 * Position of each column in fieldGetInformationName, not a DATA column number.
	 */
	private static final int ID = 0;

	private static final int FAMILY_NAME = 1;

	private static final int GIVEN_NAME = 2;

	private static final int MIDDLE_NAME = 3;

	private static final int PHONETIC_FAMILY_NAME = 4;

	private static final int PHONETIC_GIVEN_NAME = 5;

	private static final int PHONETIC_MIDDLE_NAME = 6;

	private static final int PREFIX = 7;

	private static final int SUFFIX = 8;

	private String familyName;

	private String givenName;

	private String middleName;

	private String phoneticFamilyName;

	private String phoneticGivenName;

	private String phoneticMiddleName;

	private String prefix;

	private String suffix;

	/**
	 * dataID -1 marks a name not yet stored. Every field starts as "" so update() can call equals
	 * on it.
	 */
	public DataName() {
		super(DataObject.TYPE_NAME);
		dataID = -1;
		familyName = "";
		givenName = "";
		middleName = "";
		phoneticFamilyName = "";
		phoneticGivenName = "";
		phoneticMiddleName = "";
		prefix = "";
		suffix = "";
	}

	/**
	 * Sets all eight fields without per-field state changes, then marks the whole name for insert.
	 */
	public void initializeData(String familyName, String givenName, String middleName,
			String phoneticFamilyName, String phoneticGivenName,
			String phoneticMiddleName, String prefix, String suffix) {
		this.familyName = familyName;
		this.givenName = givenName;
		this.middleName = middleName;
		this.phoneticFamilyName = phoneticFamilyName;
		this.phoneticGivenName = phoneticGivenName;
		this.phoneticMiddleName = phoneticMiddleName;
		this.prefix = prefix;
		this.suffix = suffix;
		setMustBeInserted();
	}

	public String getFamilyName() {
		return familyName;
	}

	/**
	 * Like every setter here, this calls updateDataState. For an unstored name (dataID below 0)
	 * that means insert, or no change if it was deleted; for a stored name it means update unless
	 * it is marked deleted.
	 */
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
		updateDataState();
	}

	public String getGivenName() {
		return givenName;
	}

	public void setGivenName(String givenName) {
		this.givenName = givenName;
		updateDataState();
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
		updateDataState();
	}

	public String getPhoneticFamilyName() {
		return phoneticFamilyName;
	}

	public void setPhoneticFamilyName(String phoneticFamilyName) {
		this.phoneticFamilyName = phoneticFamilyName;
		updateDataState();
	}

	public String getPhoneticGivenName() {
		return phoneticGivenName;
	}

	public void setPhoneticGivenName(String phoneticGivenName) {
		this.phoneticGivenName = phoneticGivenName;
		updateDataState();
	}

	public String getPhoneticMiddleName() {
		return phoneticMiddleName;
	}

	public void setPhoneticMiddleName(String phoneticMiddleName) {
		this.phoneticMiddleName = phoneticMiddleName;
		updateDataState();
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		updateDataState();
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
		updateDataState();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	protected ContentProviderOperation getUpdateQueryParameters() {
		// Returns null unless the state is MUST_BE_UPDATED. The row is selected by dataID, and all
		// eight name columns are rewritten.
		if (getDataState() != DataObject.MUST_BE_UPDATED) {
			return null;
		}
		else {
			ContentProviderOperation androidPatch = ContentProviderOperation
					.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(
							ContactsContract.Data._ID + "=?",
							new String[] { String.valueOf(dataID) }).withValue(
							ContactsContract.Data.DATA3, familyName).withValue(
							ContactsContract.Data.DATA2, givenName).withValue(
							ContactsContract.Data.DATA5, middleName).withValue(
							ContactsContract.Data.DATA9, phoneticFamilyName).withValue(
							ContactsContract.Data.DATA7, phoneticGivenName).withValue(
							ContactsContract.Data.DATA8, phoneticMiddleName).withValue(
							ContactsContract.Data.DATA4, prefix).withValue(
							ContactsContract.Data.DATA6, suffix).build();
			return androidPatch;
		}
	}

	@Override
	protected ContentProviderOperation getInsertQueryParameters(long rawContactID) {
		if (getDataState() != DataObject.MUST_BE_INSERTED) {
			return null;
		}
		else {
			// MIMETYPE marks the row as a structured name, and RAW_CONTACT_ID ties it to its raw
			// contact. The DATA columns use the same mapping as update.
			ContentProviderOperation androidPatch = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI).withValue(
							ContactsContract.Data.RAW_CONTACT_ID, rawContactID).withValue(
							ContactsContract.Data.MIMETYPE,
							CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(
							ContactsContract.Data.DATA3, familyName).withValue(
							ContactsContract.Data.DATA2, givenName).withValue(
							ContactsContract.Data.DATA5, middleName).withValue(
							ContactsContract.Data.DATA9, phoneticFamilyName).withValue(
							ContactsContract.Data.DATA7, phoneticGivenName).withValue(
							ContactsContract.Data.DATA8, phoneticMiddleName).withValue(
							ContactsContract.Data.DATA4, prefix).withValue(
							ContactsContract.Data.DATA6, suffix).build();
			return androidPatch;
		}
	}

	@Override
	protected ContentProviderOperation getDeleteQueryParameters() {
		// Only a name marked deleted yields an operation, which removes the row selected by
		// dataID.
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
	 * Nulls every field but leaves dataState. With dataID 0 a later setter marks an update, and
	 * update() would then need non-null fields.
	 */
	public void destroy() {
		dataID = 0;
		familyName = null;
		givenName = null;
		middleName = null;
		phoneticFamilyName = null;
		phoneticGivenName = null;
		phoneticMiddleName = null;
		prefix = null;
		suffix = null;
	}

	@Override
	public int compareTo(Filterable otherDataObject) {
		// The argument must be a non-null DataName, or the cast or a field access throws. Phonetic
		// names, prefix and suffix never affect the order.
		DataName otherDataName = (DataName) otherDataObject;
		int compare;

		// A null field sorts after a non-null one. "smith" and "Smith" compare equal, so the given
		// names decide next.
		if (this.familyName != null) {
			if (otherDataName.familyName == null) {

				return -1;
			}
			compare = this.familyName.compareToIgnoreCase(otherDataName.familyName);
			if (compare != 0) {
				return compare;
			}
		}
		else if (otherDataName.familyName != null) {
			return 1;
		}

		if (this.givenName != null) {
			if (otherDataName.givenName == null) {

				return -1;
			}
			compare = this.givenName.compareToIgnoreCase(otherDataName.givenName);
			if (compare != 0) {
				return compare;
			}
		}
		else if (otherDataName.givenName != null) {
			return 1;
		}

		if (this.middleName != null) {
			if (otherDataName.middleName == null) {

				return -1;
			}
			compare = this.middleName.compareToIgnoreCase(otherDataName.middleName);
			if (compare != 0) {
				return compare;
			}
		}
		else if (otherDataName.middleName != null) {
			return 1;
		}

		// Reached when all three fields are equal ignoring case or are null on both sides.
		return 0;
	}

	/**
	 * Sets each field whose current value differs from the given argument.
	 */
	public void update(String familyName, String givenName, String middleName,
			String phoneticFamilyName, String phoneticGivenName,
			String phoneticMiddleName, String prefix, String suffix) {
		// equals is called on each current field, so all of them must be non-null here. A null
		// argument simply counts as a change.
		if (!(this.familyName.equals(familyName))) {
			setFamilyName(familyName);
		}
		if (!(this.givenName.equals(givenName))) {
			setGivenName(givenName);
		}
		if (!(this.middleName.equals(middleName))) {
			setMiddleName(middleName);
		}
		if (!(this.phoneticFamilyName.equals(phoneticFamilyName))) {
			setPhoneticFamilyName(phoneticFamilyName);
		}
		if (!(this.phoneticGivenName.equals(phoneticGivenName))) {
			setPhoneticGivenName(phoneticGivenName);
		}
		if (!(this.phoneticMiddleName.equals(phoneticMiddleName))) {
			setPhoneticMiddleName(phoneticMiddleName);
		}
		if (!(this.prefix.equals(prefix))) {
			setPrefix(prefix);
		}
		if (!(this.suffix.equals(suffix))) {
			setSuffix(suffix);
		}
	}
}
