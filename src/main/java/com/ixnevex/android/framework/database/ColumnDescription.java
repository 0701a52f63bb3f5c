package com.ixnevex.android.framework.database;

/**
 * column data container
 * 
 */
public class ColumnDescription {
	/**
	 * 32 bit integer
	 */
	public static final int TYPE_INTEGER = 0;
	/**
	 * Unlimited string
	 */
	public static final int TYPE_STRING = 1;
	/**
	 * Unlimited string
	 */
	public static final int TYPE_CHAR_ELEMENT_LIST = 1;
	/**
	 * 64 bit integer
	 */
	public static final int TYPE_LONG = 2;
	/**
	 * Unlimited binary large object
	 */
	public static final int TYPE_BLOB = 3;

	/**
	 * Unknown type max
	 */
	private static final int TYPE_MAX = 4;

	/**
	 * Column type names
	 */
	private static final String[] TYPES = { "INTEGER", "TEXT", "BIGINT", "BLOB" };

	/**
	 * Column name
	 */
	String name;

	/**
	 * Column type. Must be chosen amongst TYPE_*
	 */
	int type;

	public ColumnDescription(String inName, int inType) {
		if (inName == null) {
			throw new NullPointerException("name musn't be null !");
		}
		// The type indexes TYPES, so only 0 to TYPE_MAX - 1 are accepted; getTypeName relies on
		// this check.
		if (inType < 0 || inType >= TYPE_MAX) {
			throw new IllegalArgumentException("Unknow type " + inType + " must be in [0, " + TYPE_MAX + "[");
		}

		name = inName;
		type = inType;
	}

	/**
	 * Returns column name
	 * @return column name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns column type. Must be one of TYPE_*
	 * @return column type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Returns sql type name
	 * @return sql type name
	 */
	public String getTypeName() {
		// Maps the TYPE_* value to the SQL type written into CREATE TABLE, e.g. TYPE_LONG gives
		// "BIGINT".
		return TYPES[type];
	}
}
