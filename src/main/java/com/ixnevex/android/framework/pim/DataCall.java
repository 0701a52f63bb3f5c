/*
 * Holds one call-log entry read from a cursor row: duration, date, call type, cached name and a
 * DataPhone built from the number columns. The constructor reads columns by fixed position, so the
 * cursor must be queried with the fieldGetInformationCall projection in that exact order. The
 * entry is never written back: every query-parameter method returns null, so
 * DataObject.getQueryParameters yields no operation for it. The entry starts in DataObject's
 * default NO_MODIFICATION state.
 */
package com.ixnevex.android.framework.pim;

import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.widget.Filterable;

import java.util.Date;
import java.util.GregorianCalendar;

public class DataCall extends DataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Each read uses a position constant below, e.g. getLong(1) is Calls.DATE in milliseconds,
	 * which the Date constructor takes as is.
	 */
	DataCall(Cursor cursor) {
		super(DataObject.TYPE_CALL);
		dataID = cursor.getInt(ID);
		duration = cursor.getInt(DURATION);
		date = new Date(cursor.getLong(DATE));
		type = cursor.getInt(TYPE);
		displayName = cursor.getString(CACHED_NAME);
		dataPhone = new DataPhone();
		// The number, its cached type and its cached label go to the DataPhone as one call.
		dataPhone.initializeData(cursor.getString(NUMBER), cursor
				.getInt(CACHED_NUMBER_TYPE), cursor.getString(CACHED_NUMBER_LABEL)); 
	}

	/**
	 * The order here must match the position constants below; moving a column means renumbering
	 * its constant.
	 */
	public static final String[] fieldGetInformationCall = { Calls._ID,
			Calls.DATE, Calls.DURATION, Calls.NUMBER, Calls.TYPE, Calls.NEW,
			Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL };

	private static final int ID = 0;

	private static final int DATE = 1;

	private static final int DURATION = 2;

	private static final int NUMBER = 3;

	private static final int TYPE = 4;

	private static final int NEW = 5;

	private static final int CACHED_NAME = 6;

	private static final int CACHED_NUMBER_TYPE = 7;
	
	private static final int CACHED_NUMBER_LABEL = 8;

	public static final int NB_CALL_SAVED = 456;

	public static final int TYPE_INCOMING = Calls.INCOMING_TYPE;

	public static final int TYPE_OUTGOING = Calls.OUTGOING_TYPE;

	public static final int TYPE_MISSED = Calls.MISSED_TYPE;

	private int duration;

	private Date date;

	private int type;

	private String displayName;

	private DataPhone dataPhone;

	public int getDuration() {
		return duration;
	}

	public Date getDate() {
		return date;
	}

	private GregorianCalendar gregorianCalendar;

	/**
	 * Built lazily on first call from the stored date and then cached, so later calls return the
	 * same instance and a caller's changes to it persist.
	 */
	public GregorianCalendar getCalendar() {
		if (gregorianCalendar == null) {
			gregorianCalendar = new GregorianCalendar();
			gregorianCalendar.setTime(date);
		}
		return gregorianCalendar;

	}

	public int getType() {
		return type;
	}

	public String getDisplayName() {
		return displayName;
	}

	public DataPhone getDataPhone() {
		return dataPhone;
	}

	@Override
	public int compareTo(Filterable otherDataObject) {
		// Returns 0 for any argument, so sorting leaves call entries in their existing relative
		// order.
		return 0;
	}

	@Override
	ContentProviderOperation getDeleteQueryParameters() {
		return null;
	}

	@Override
	ContentProviderOperation getInsertQueryParameters(long rawContactID) {
		return null;
	}

	@Override
	ContentProviderOperation getUpdateQueryParameters() {
		return null;
	}

}
