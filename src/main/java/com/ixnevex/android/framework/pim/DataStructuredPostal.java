package com.ixnevex.android.framework.pim;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.widget.Filterable;

/**
 * The Class DataStructuredPostal. Represent a structured postal address.
 */
@TargetApi(5)
public class DataStructuredPostal extends DataObject {

	private static final long serialVersionUID = 1L;
	public static final String[] fieldGetInformationAddressPostal = { StructuredPostal._ID,
			StructuredPostal.FORMATTED_ADDRESS, StructuredPostal.TYPE, StructuredPostal.LABEL,
			StructuredPostal.STREET, StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD, StructuredPostal.CITY,
			StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY };
	/** The street. */
	private String street;
	/** The post box. */
	private String postalBox;
	/** The neighborhood. */
	private String neighborhood;
	/** The city. */
	private String city;
	/** The region. */
	private String region;
	/** The postal code. */
	private String postCode;
	/** The country. */
	private String country;
	/** The formatted address. */
	private String formattedAddress;
	/** The address type. */
	private int type;

	/** The address type label. */
	private String typeName;

	/**
	 * DataStructuredPostal constructor.
	 * 
	 * @param cursor
	 *            used to extract data from the contact book
	 */
	DataStructuredPostal(Cursor cursor) {
		// The row id, formatted address, type, label and the seven address parts are read from
		// the cursor.
		super((byte) 7);
		dataID = cursor.getInt(cursor.getColumnIndex(StructuredPostal._ID));
		formattedAddress = cursor.getString(cursor.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
		type = cursor.getInt(cursor.getColumnIndex(StructuredPostal.TYPE));
		if (type == StructuredPostal.TYPE_CUSTOM) {
			typeName = cursor.getString(cursor.getColumnIndex(StructuredPostal.LABEL));
		} else {
			typeName = PIM_20_Utilities.structuredPostalTypeIntegerToString(type);
		}
		street = cursor.getString(cursor.getColumnIndex(StructuredPostal.STREET));
		postalBox = cursor.getString(cursor.getColumnIndex(StructuredPostal.POBOX));
		neighborhood = cursor.getString(cursor.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
		city = cursor.getString(cursor.getColumnIndex(StructuredPostal.CITY));
		region = cursor.getString(cursor.getColumnIndex(StructuredPostal.REGION));
		postCode = cursor.getString(cursor.getColumnIndex(StructuredPostal.POSTCODE));
		country = cursor.getString(cursor.getColumnIndex(StructuredPostal.COUNTRY));
	}

	/**
	 * DataStructuredPostal constructor.
	 */
	public DataStructuredPostal() {
		// Text fields start as empty strings, not null, so update() can compare them with equals.
		super((byte) 7);
		dataID = -1;
		formattedAddress = "";
		type = StructuredPostal.TYPE_OTHER;
		typeName = "";
		street = "";
		postalBox = "";
		neighborhood = "";
		city = "";
		region = "";
		postCode = "";
		country = "";
	}

	public void initializeData(String formattedAddress, int type, String typeName, String street, String postalBox,
			String neighborhood, String city, String region, String postcode, String country) {
		this.formattedAddress = formattedAddress;
		this.type = type;
		// A custom type keeps the caller's label as given, null included. Any other type takes its
		// label from the type and ignores typeName.
		if (this.type == StructuredPostal.TYPE_CUSTOM) {
			this.typeName = typeName;
		} else {
			this.typeName = PIM_20_Utilities.structuredPostalTypeIntegerToString(this.type);
		}
		this.street = street;
		this.postalBox = postalBox;
		this.neighborhood = neighborhood;
		this.city = city;
		this.region = region;
		this.postCode = postcode;
		this.country = country;
		setMustBeInserted();
	}

	/**
	 * Gets the formatted address
	 * 
	 * @return formatted address
	 */
	public String getFormattedAddress() {
		return formattedAddress;
	}

	/**
	 * Sets the formatted address.
	 *
	 * @param formattedAddress
	 *          formatted address
	 */
	public void setFormattedAddress(final String formattedAddress) {
		this.formattedAddress = formattedAddress;
		updateDataState();
	}

	/**
	 * Gets the address type.
	 * 
	 * @return the address type
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Sets the address type
	 *
	 * @param type
	 *          the new address type
	 */
	public void setType(final int type) {
		this.type = type;
		this.typeName = PIM_20_Utilities.structuredPostalTypeIntegerToString(this.type);
		updateDataState();
	}

	/**
	 * Gets the address custom type.
	 * 
	 * @return the address user defined type
	 */
	public String getTypeName() {
		return this.typeName;
	}

	/**
	 * Sets the address custom type.
	 *
	 * @param typeName
	 *          the new address user defined type
	 */
	public void setCustomTypeName(final String typeName) {
		// The type is derived from the label so the two cannot disagree.
		this.type = PIM_20_Utilities.structuredPostalTypeStringToInteger(typeName);
		this.typeName = typeName;
		updateDataState();
	}

	/**
	 * Gets the address street (rue).
	 * 
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * Sets the address street (rue).
	 * 
	 * @param street
	 *            the address street
	 */
	public void setStreet(final String street) {
		this.street = street;
		updateDataState();
	}

	/**
	 * @return the post box
	 */
	public String getPostalBox() {
		return postalBox;
	}

	/**
	 * Sets the address post box.
	 * 
	 * @param postalBox
	 *            the address post box
	 */
	public void setPostalBox(final String postalBox) {
		this.postalBox = postalBox;
		updateDataState();
	}

	/**
	 * @return the neighborhood
	 */
	public String getNeighborhood() {
		return neighborhood;
	}

	/**
	 * Sets the address neighborhood.
	 *
	 * @param neighborhood
	 *            the address neighborhood
	 */
	public void setNeighborhood(final String neighborhood) {
		this.neighborhood = neighborhood;
		updateDataState();
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Sets the address city.
	 * 
	 * @param city
	 *            the address city
	 */
	public void setCity(final String city) {
		this.city = city;
		updateDataState();
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * Sets the address region.
	 * 
	 * @param region
	 *            the address region
	 */
	public void setRegion(final String region) {
		this.region = region;
		updateDataState();
	}

	/**
	 * @return the postal code
	 */
	public String getPostCode() {
		return postCode;
	}

	/**
	 * Sets the address postal code.
	 * 
	 * @param postCode
	 *            the address postal code
	 */
	public void setPostCode(final String postCode) {
		this.postCode = postCode;
		updateDataState();
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Sets the country.
	 * 
	 * @param country
	 *            the new country
	 */
	public void setCountry(final String country) {
		this.country = country;
		updateDataState();
	}

	protected ContentProviderOperation getUpdateQueryParameters() {
		if (getDataState() != 2) {
			return null;
		}
		// Writes every column, changed or not, into the row whose _ID equals dataID. Any state
		// other than 2 returns null above.
		return ContentProviderOperation.newUpdate(Data.CONTENT_URI).withSelection(BaseColumns._ID + "=?",
				new String[] { String.valueOf(dataID) }).
				withValue(StructuredPostal.FORMATTED_ADDRESS, formattedAddress).
				withValue(StructuredPostal.TYPE, type).
				withValue(StructuredPostal.LABEL, typeName).
				withValue(StructuredPostal.STREET, street).
				withValue(StructuredPostal.POBOX, postalBox).
				withValue(StructuredPostal.NEIGHBORHOOD, neighborhood).
				withValue(StructuredPostal.CITY, city).
				withValue(StructuredPostal.REGION, region).
				withValue(StructuredPostal.POSTCODE, postCode).
				withValue(StructuredPostal.COUNTRY, country).build();
	}

	protected ContentProviderOperation getInsertQueryParameters(long rawContactID) {
		if (getDataState() != 1) {
			return null;
		}
		// The MIME type tells the provider that this data row is a postal address. The row is
		// attached to rawContactID, and any state other than 1 returns null.
		return ContentProviderOperation.newInsert(Data.CONTENT_URI).
				withValue(Data.RAW_CONTACT_ID, rawContactID).
				withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE).
				withValue(StructuredPostal.FORMATTED_ADDRESS, formattedAddress).
				withValue(StructuredPostal.TYPE, type).
				withValue(StructuredPostal.LABEL, typeName).
				withValue(StructuredPostal.STREET, street).
				withValue(StructuredPostal.POBOX, postalBox).
				withValue(StructuredPostal.NEIGHBORHOOD, neighborhood).
				withValue(StructuredPostal.CITY, city).withValue(StructuredPostal.REGION, region).
				withValue(StructuredPostal.POSTCODE, postCode).
				withValue(StructuredPostal.COUNTRY, country).build();
	}

	protected ContentProviderOperation getDeleteQueryParameters() {
		if (getDataState() != 3) {
			return null;
		}
		// Removes only this data row; the raw contact stays. Any state other than 3 returns null.
		return ContentProviderOperation.newDelete(Data.CONTENT_URI).withSelection(BaseColumns._ID + "=?",
				new String[] { String.valueOf(dataID) }).build();
	}

	/**
	 * Nulls every field; after this the object must not be passed to update() or compareTo().
	 */
	public void destroy() {
		dataID = 0;
		formattedAddress = null;
		type = 0;
		typeName = null;
		street = null;
		postalBox = null;
		neighborhood = null;
		city = null;
		region = null;
		postCode = null;
		country = null;
	}

	/**
	 * Orders by country, then city, then street, each ignoring case, so "Paris" and "paris" tie
	 * and fall through to the street. A key is skipped when either side is null, and two addresses
	 * with no usable keys compare as 0. another must be a non-null DataStructuredPostal.
	 */
	public int compareTo(final Filterable another) {
		DataStructuredPostal obj = (DataStructuredPostal) another;
		int result = 0;
		
		if (country != null && obj.country != null && (result = country.compareToIgnoreCase(obj.country)) != 0) {
			return result;
		}
		
		if (city != null && obj.city != null && (result = city.compareToIgnoreCase(obj.city)) != 0) {
			return result;
		}
		
		if (street != null && obj.street != null) {
			result = street.compareToIgnoreCase(obj.street);
		}

		return result;
	}

	/**
	 * Each setter runs only when its value differs, so identical input keeps the current data
	 * state. The label check follows setType(), which has already replaced the label with the one
	 * derived from the type. A label that still differs therefore goes through
	 * setCustomTypeName(), which derives the type again. Every current field must be non-null.
	 * That holds after the no-arg constructor, but not after destroy().
	 */
	public void update(String formattedAddress, int type, String typeName, String street, String postalBox,
			String neighborhood, String city, String region, String postalCode, String country) {
		if (!this.formattedAddress.equals(formattedAddress)) {
			setFormattedAddress(formattedAddress);
		}
		if (this.type != type) {
			setType(type);
		}
		if (!this.typeName.equals(typeName)) {
			setCustomTypeName(typeName);
		}
		if (!this.street.equals(street)) {
			setStreet(street);
		}
		if (!this.postalBox.equals(postalBox)) {
			setPostalBox(postalBox);
		}
		if (!this.neighborhood.equals(neighborhood)) {
			setNeighborhood(neighborhood);
		}
		if (!this.city.equals(city)) {
			setCity(city);
		}
		if (!this.region.equals(region)) {
			setRegion(region);
		}
		if (!this.postCode.equals(postalCode)) {
			setPostCode(postalCode);
		}
		if (!this.country.equals(country)) {
			setCountry(country);
		}
	}
}
