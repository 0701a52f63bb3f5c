package com.ixnevex.android.framework.pim;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.widget.Filterable;

/**
 * The Class DataPhone. Represent a phone number.
 */
@TargetApi(5)
public class DataPhone extends DataObject {

	private static final long serialVersionUID = 1L;

	public static final String[] fieldGetInformationPhone = { Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LABEL };

	/** The number. */
	private String number;
	/** The type. */
	private int type;

	/** The type label. */
	private String typeName;

	/**
	 * DataPhone constructor.
	 * 
	 * @param cursor
	 *            used to extract data from the contact book
	 */
	DataPhone(Cursor cursor) {
		super((byte) 1);
		dataID = cursor.getInt(cursor.getColumnIndex(Phone._ID));
		number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
		type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
		if (type == Phone.TYPE_CUSTOM) {
			String label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
			typeName = label == null ? "" : label;
		} else {
			typeName = PIM_20_Utilities.telTypeIntegerToString(type);
		}
	}

	/**
	 * DataPhone constructor.
	 */
	public DataPhone() {
		super((byte) 1);
		dataID = -1;
		// Empty strings rather than null so that update() can call equals on them.
		number = "";
		type = Phone.TYPE_OTHER;
		typeName = "";
	}

	/**
	 * Initialize a phone number.
	 *
	 * @param number
	 *          phone number
	 * @param type
	 *          the phone contact book type
	 * @param typeName
	 *          the phone user defined type (needed only if the type is {@link Phone#TYPE_CUSTOM})
	 */
	public void initializeData(String number, int type, String typeName) {
		this.number = number;
		this.type = type;

		// Only a custom type keeps the caller's label, with null stored as "". Any other type
		// takes its label from the type and ignores typeName.
		if (this.type == Phone.TYPE_CUSTOM) {
			if (typeName == null) {
				this.typeName = "";
			} else {
				this.typeName = typeName;
			}
		} else {
			this.typeName = PIM_20_Utilities.telTypeIntegerToString(this.type);
		}
		setMustBeInserted();
	}

	/**
	 * Gets the phone number.
	 * 
	 * @return the phone number
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * Sets the phone number.
	 *
	 * @param number
	 *          the phone number
	 */
	public void setNumber(final String number) {
		this.number = number;
		updateDataState();
	}

	/**
	 * Gets the phone contact book type.
	 * 
	 * @return the phone contact book type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the phone type.
	 *
	 * @param type
	 *          the new phone type
	 */
	public void setType(final int type) {
		this.type = type;
		this.typeName = PIM_20_Utilities.telTypeIntegerToString(this.type);
		updateDataState();
	}

	/**
	 * Gets the phone custom type.
	 * 
	 * @return the phone user defined type
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Sets the phone custom type.
	 *
	 * @param typeName
	 *          the new phone user defined type
	 */
	public void setCustomTypeName(final String typeName) {
		// The type is derived from the label so that type and label stay in step.
		this.type = PIM_20_Utilities.telTypeStringToInteger(typeName);
		this.typeName = typeName;
		updateDataState();
	}

	protected ContentProviderOperation getUpdateQueryParameters() {
		// Only state 2 yields an update; any other state returns null.
		if (getDataState() != 2) {
			return null;
		}
		return ContentProviderOperation.newUpdate(Data.CONTENT_URI).withSelection(BaseColumns._ID + "=?",
				new String[] { String.valueOf(dataID) }).withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type)
				.withValue(Phone.LABEL, typeName).build();
	}

	protected ContentProviderOperation getInsertQueryParameters(long rawContactID) {
		// Only state 1 yields an insert, linked to the given raw contact.
		if (getDataState() != 1) {
			return null;
		}
		return ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.RAW_CONTACT_ID, rawContactID)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, type)
				.withValue(Phone.LABEL, typeName)
				.build();
	}

	protected ContentProviderOperation getDeleteQueryParameters() {
		// Only state 3 yields a delete, matched by dataID.
		if (getDataState() != 3) {
			return null;
		}
		return ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(BaseColumns._ID + "=?",
				new String[] { String.valueOf(dataID) }).build();
	}

	/**
	 * Clears every field; afterwards update() can no longer be called on this object.
	 */
	public void destroy() {
		dataID = 0;
		number = null;
		type = 0;
		typeName = null;
	}

	/**
	 * Each setter runs only when its value differs, so matching input leaves the data state alone.
	 * The label check runs after setType(), which has already rebuilt the label from the type. A
	 * label that still differs then makes setCustomTypeName() derive the type again from it.
	 * number and typeName must be non-null here.
	 */
	public void update(final String number, final int type, final String typeName) {
		if (!this.number.equals(number)) {
			setNumber(number);
		}
		if (this.type != type) {
			setType(type);
		}
		if (!this.typeName.equals(typeName)) {
			setCustomTypeName(typeName);
		}
	}

	/**
	 * Orders by type, then by label ignoring case, then by number ignoring case. The label step is
	 * skipped when either label is null, and a null number sorts after a non-null one. A null
	 * argument compares equal; an argument of another class throws ClassCastException.
	 */
	public int compareTo(Filterable another) {
		DataPhone obj = (DataPhone) another;
		int result = 0;
		if (obj == null) {
			return 0;
		}
		result = type - obj.type;
		if (result != 0) {
			return result;
		}

		if (typeName != null && obj.typeName != null && (result = typeName.compareToIgnoreCase(obj.typeName)) != 0) {
			return result;
		}
		if (number == null) {
		    result = obj.number == null ? 0 : 1;
		}
		else if (obj.number == null) {
		    result = -1;
		}
		else {
			result = number.compareToIgnoreCase(obj.number);
		}
		return result;
	}
}
