/*
 * Models the organization row of a contact: company, type and type label, title, department, job
 * description, symbol, phonetic name and office location. Objects are built from a cursor or empty
 * and filled by initializeData. Setters and update() record changes through
 * DataObject.updateDataState, and the state picks which get*QueryParameters method builds the
 * single insert, update or delete ContentProviderOperation on the Data table. compareTo orders by
 * company, department and office location, ignoring case.
 */
package com.ixnevex.android.framework.pim;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.widget.Filterable;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class DataOrganization extends DataObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Columns are looked up by name, so projection order does not matter. Each column read
	 * must be in the projection, or getColumnIndex returns -1 and the read throws.
	 */
	DataOrganization(Cursor cursor) {
		super(DataObject.TYPE_ORGANIZATION);
		// Unlike the email reader, a null DATA3 label is stored as null here, not replaced by "".
		dataID = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
		company = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
		type = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data.DATA2));
		typeName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
		title = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA4));
		department = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA5));
		jobDescription = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA6));
		symbol = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA7));
		phoneticName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA8));
		officeLocation = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA9));
	}

	/**
	 * Projection for cursors given to the cursor constructor; all ten columns it reads are listed.
	 */
	public static final String[] fieldGetInformationOrganization = {
			ContactsContract.Data._ID, ContactsContract.Data.DATA1,
			ContactsContract.Data.DATA2, ContactsContract.Data.DATA3,
			ContactsContract.Data.DATA4, ContactsContract.Data.DATA5,
			ContactsContract.Data.DATA6, ContactsContract.Data.DATA7,
			ContactsContract.Data.DATA8, ContactsContract.Data.DATA9 };

	private String company;

	private int type;

	private String typeName;

	private String title;

	private String department;

	private String jobDescription;

	private String symbol;

	private String phoneticName;

	private String officeLocation;

	/**
	 * dataID -1 marks an organization not yet stored.
	 */
	public DataOrganization() {
		super(DataObject.TYPE_ORGANIZATION);
		dataID = -1;
		// Empty strings paired with TYPE_OTHER give a neutral organization that initializeData or
		// the setters then fill.
		company = "";
		type = CommonDataKinds.Organization.TYPE_OTHER;
		typeName = "";
		title = "";
		department = "";
		jobDescription = "";
		symbol = "";
		phoneticName = "";
		officeLocation = "";
	}

	/**
	 * The typeName argument is used only for TYPE_CUSTOM; any other type gets the name from
	 * organizationTypeIntegerToString. The object is then marked for insert whatever its dataID.
	 */
	public void initializeData(String company, int type, String typeName,
			String title, String department, String jobDescription, String symbol,
			String phoneticName, String officeLocation) {
		this.company = company;
		this.type = type;
		if (this.type == CommonDataKinds.Organization.TYPE_CUSTOM) {
			this.typeName = typeName;
		}
		else {
			this.typeName = PIM_20_Utilities.organizationTypeIntegerToString(this.type);
		}
		this.title = title;
		this.department = department;
		this.jobDescription = jobDescription;
		this.symbol = symbol;
		this.phoneticName = phoneticName;
		this.officeLocation = officeLocation;
		setMustBeInserted();
	}

	public String getCompany() {
		return company;
	}

	/**
	 * Each setter calls updateDataState: insert for an unstored organization, update for a stored
	 * one, and no state change for a stored one marked deleted.
	 */
	public void setCompany(String company) {
		this.company = company;
		updateDataState();
	}

	public int getType() {
		return type;
	}

	/**
	 * Any custom label is overwritten by the name derived from the new type.
	 */
	public void setType(int type) {
		this.type = type;
		this.typeName = PIM_20_Utilities.organizationTypeIntegerToString(this.type);
		updateDataState();
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * Keeps the label as given and sets the type to whatever organizationTypeStringToInteger maps
	 * it to.
	 */
	public void setCustomTypeName(String typeName) {
		this.type = PIM_20_Utilities.organizationTypeStringToInteger(typeName);
		this.typeName = typeName;
		updateDataState();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		updateDataState();
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
		updateDataState();
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
		updateDataState();
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
		updateDataState();
	}

	public String getPhoneticName() {
		return phoneticName;
	}

	public void setPhoneticName(String phoneticName) {
		this.phoneticName = phoneticName;
		updateDataState();
	}

	public String getOfficeLocation() {
		return officeLocation;
	}

	public void setOfficeLocation(String officeLocation) {
		this.officeLocation = officeLocation;
		updateDataState();
	}

	@Override
	protected ContentProviderOperation getUpdateQueryParameters() {
		// Returns null unless the state is MUST_BE_UPDATED. The row is selected by dataID, and all
		// nine value columns are rewritten, not only the changed ones.
		if (getDataState() != DataObject.MUST_BE_UPDATED) {
			return null;
		}
		else {
			return ContentProviderOperation.newUpdate(
					ContactsContract.Data.CONTENT_URI).withSelection(
					ContactsContract.Data._ID + "=?",
					new String[] { String.valueOf(dataID) }).withValue(
					ContactsContract.Data.DATA1, company).withValue(
					ContactsContract.Data.DATA2, type).withValue(
					ContactsContract.Data.DATA3, typeName).withValue(
					ContactsContract.Data.DATA4, title).withValue(
					ContactsContract.Data.DATA5, department).withValue(
					ContactsContract.Data.DATA6, jobDescription).withValue(
					ContactsContract.Data.DATA7, symbol).withValue(
					ContactsContract.Data.DATA8, phoneticName).withValue(
					ContactsContract.Data.DATA9, officeLocation).build();
		}
	}

	@Override
	protected ContentProviderOperation getInsertQueryParameters(long rawContactID) {
		if (getDataState() != DataObject.MUST_BE_INSERTED) {
			return null;
		}
		else {
			// MIMETYPE marks the Data row as an organization, and RAW_CONTACT_ID attaches it to
			// the given raw contact. DATA1 to DATA9 match the cursor constructor.
			return ContentProviderOperation.newInsert(
					ContactsContract.Data.CONTENT_URI).withValue(
					ContactsContract.Data.RAW_CONTACT_ID, rawContactID).withValue(
					ContactsContract.Data.MIMETYPE,
					CommonDataKinds.Organization.CONTENT_ITEM_TYPE).withValue(
					ContactsContract.Data.DATA1, company).withValue(
					ContactsContract.Data.DATA2, type).withValue(
					ContactsContract.Data.DATA3, typeName).withValue(
					ContactsContract.Data.DATA4, title).withValue(
					ContactsContract.Data.DATA5, department).withValue(
					ContactsContract.Data.DATA6, jobDescription).withValue(
					ContactsContract.Data.DATA7, symbol).withValue(
					ContactsContract.Data.DATA8, phoneticName).withValue(
					ContactsContract.Data.DATA9, officeLocation).build();
		}
	}

	@Override
	protected ContentProviderOperation getDeleteQueryParameters() {
		// Only an organization marked deleted yields an operation; the row is removed by dataID.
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
	 * Leaves dataState as it was. dataID 0 is not negative, so a later setter would mark an
	 * update.
	 */
	public void destroy() {
		dataID = 0;
		company = null;
		type = 0;
		typeName = null;
		title = null;
		department = null;
		jobDescription = null;
		symbol = null;
		phoneticName = null;
		officeLocation = null;
	}

	@Override
	public int compareTo(Filterable otherDataObject) {
		// The argument must be a non-null DataOrganization, or the cast or the first field access
		// throws.
		DataOrganization otherDataOrganization = (DataOrganization) otherDataObject;
		int compare = 0;
		// A field counts only when it is non-null on both sides; otherwise it is skipped. For
		// example, company null versus "Acme" moves straight on to department.
		if (this.company != null) {
			if (otherDataOrganization.company != null) {
				compare = this.company
						.compareToIgnoreCase(otherDataOrganization.company);
				if (compare != 0) {
					return compare;
				}
			}
		}
		if (this.department != null) {
			if (otherDataOrganization.department != null) {
				compare = this.department
						.compareToIgnoreCase(otherDataOrganization.department);
				if (compare != 0) {
					return compare;
				}
			}
		}
		// Title, type and the other fields never take part in the order.
		if (this.officeLocation != null) {
			if (otherDataOrganization.officeLocation != null) {
				compare = this.officeLocation
						.compareToIgnoreCase(otherDataOrganization.officeLocation);
				if (compare != 0) {
					return compare;
				}
			}
		}

		// compare is 0 here, since any nonzero result has already been returned.
		return compare;
	}

	/**
	 * Sets each field whose current value differs from the given argument.
	 */
	public void update(String company, int type, String typeName, String title,
			String department, String jobDescription, String symbol,
			String phoneticName, String officeLocation) {
		// Fields are compared null-safely, as a cursor may leave them null. Only changed
		// fields call their setter, so an identical call leaves dataState untouched.
		if (!TextUtils.equals(this.company, company)) {
			setCompany(company);
		}
		// Order matters. setType rewrites typeName with the derived name, so the next check
		// compares that derived name with the given label. For example, a change to TYPE_CUSTOM
		// with label "Club" then calls setCustomTypeName, which keeps "Club" and re-derives the
		// type from it.
		if (this.type != type) {
			setType(type);
		}
		if (!TextUtils.equals(this.typeName, typeName)) {
			setCustomTypeName(typeName);
		}
		if (!TextUtils.equals(this.title, title)) {
			setTitle(title);
		}
		if (!TextUtils.equals(this.department, department)) {
			setDepartment(department);
		}
		if (!TextUtils.equals(this.jobDescription, jobDescription)) {
			setJobDescription(jobDescription);
		}
		if (!TextUtils.equals(this.symbol, symbol)) {
			setSymbol(symbol);
		}
		if (!TextUtils.equals(this.phoneticName, phoneticName)) {
			setPhoneticName(phoneticName);
		}
		// After this, dataState shows insert or update only if at least one field actually
		// differed.
		if (!TextUtils.equals(this.officeLocation, officeLocation)) {
			setOfficeLocation(officeLocation);
		}
	}

}
