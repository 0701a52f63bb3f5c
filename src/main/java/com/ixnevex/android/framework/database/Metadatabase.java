/*
 * Keeps a separate SQLite database recording, for each named database and table, the column names
 * and types it was created with, so Database.createTable can tell whether a table on disk matches
 * the requested schema. needCreateTableInDatabase first calls obtainTableDescription, which walks
 * the DATABASES, TABLES and COLUMNS rows and leaves the ids it finds in lastDatabaseID and
 * lastTableID. insertTable and the rebuild path reuse those ids, so the lookup must come first.
 * With no stored schema it records the new one and lets the caller create the table; with a
 * different one it rebuilds the table through a temporary table and replaces the stored columns.
 */
package com.ixnevex.android.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;

/**
 * Store table types in a metadatabase (named IxnevexMetaDatabase).
 * 
 * tables structure : DATABASES --------- Name String
 * 
 * TABLES ------ Name String DatabaseID Integer
 * 
 * COLUMNS ------- Name String Type Integer TableID Integer
 */
class Metadatabase {
	private static final ColumnDescription DESCRIPTION_DATABASES_NAME = new ColumnDescription("Name", ColumnDescription.TYPE_STRING);
	private static final ColumnDescription DESCRIPTION_TABLES_NAME = new ColumnDescription("Name", ColumnDescription.TYPE_STRING);
	private static final ColumnDescription DESCRIPTION_TABLES_DATABASE_ID = new ColumnDescription("DatabaseID", ColumnDescription.TYPE_INTEGER);
	private static final ColumnDescription DESCRIPTION_COLUMNS_NAME = new ColumnDescription("Name", ColumnDescription.TYPE_STRING);
	private static final ColumnDescription DESCRIPTION_COLUMNS_TYPE = new ColumnDescription("Type", ColumnDescription.TYPE_INTEGER);
	/**
	 * Descriptors of the three meta tables; their names also serve as the column keys below, so
	 * renaming one changes both the schema and the queries.
	 */
	private static final ColumnDescription DESCRIPTION_COLUMNS_TABLE_ID = new ColumnDescription("TableID", ColumnDescription.TYPE_INTEGER);

	static final String META_DATABASE_NAME = "IxnevexMetaDatabase";
	
	private static final String TABLE_DATABASES = "DATABASES";
	private static final String TABLE_TABLES = "TABLES";
	private static final String TABLE_COLUMNS = "COLUMNS";
	/**
	 * Scratch table, created in the target database during a rebuild and dropped at its end.
	 */
	private static final String TEMPORARY_TABLE = "IxnevexTemporaryTable";

	private static final String[] COLUMNS_SELECT_NAME_TYPE_FROM_COMUMNS = {"Name", "Type"};
	private static final int SELECT_NAME_TYPE_FROM_COMUMNS_INDEX_NAME = 0;
	/**
	 * Positions of Name and Type in cursors queried with the projection above.
	 */
	private static final int SELECT_NAME_TYPE_FROM_COMUMNS_INDEX_TYPE = 1;
	private static final String COLUMN_DATABASES_NAME = DESCRIPTION_DATABASES_NAME.name;
	private static final String COLUMN_TABLES_NAME = DESCRIPTION_TABLES_NAME.name;
	private static final String COLUMN_TABLES_DATABASE_ID = DESCRIPTION_TABLES_DATABASE_ID.name;
	private static final String COLUMN_COLUMNS_NAME = DESCRIPTION_COLUMNS_NAME.name;
	private static final String COLUMN_COLUMNS_TYPE = DESCRIPTION_COLUMNS_TYPE.name;
	private static final String COLUMN_COLUMNS_TABLE_ID = DESCRIPTION_COLUMNS_TABLE_ID.name;

	private Database metadatabase;
	private long lastDatabaseID;
	/**
	 * Ids found by the last obtainTableDescription, or -1 when missing. They are shared with
	 * insertTable and the metadata rewrite after a rebuild, all within one
	 * needCreateTableInDatabase call.
	 */
	private long lastTableID;

	Metadatabase(Context context) {
		// Opening under META_DATABASE_NAME makes Database skip creating another Metadatabase. Its
		// createTable calls also skip the metadata check, so these three tables are created
		// directly.
		metadatabase = new Database(context, META_DATABASE_NAME);
		
		metadatabase.createTable(TABLE_DATABASES, DESCRIPTION_DATABASES_NAME);
		metadatabase.createTable(TABLE_TABLES, DESCRIPTION_TABLES_NAME, DESCRIPTION_TABLES_DATABASE_ID);
		metadatabase.createTable(TABLE_COLUMNS, DESCRIPTION_COLUMNS_NAME, DESCRIPTION_COLUMNS_TYPE, DESCRIPTION_COLUMNS_TABLE_ID);
	}

	public boolean needCreateTableInDatabase(Database database, String databaseName, String tableName, TableDescription tableDescription) {
		TableDescription actualTableDescription = obtainTableDescription(databaseName, tableName);
		
		if (actualTableDescription == null) {
			// there is no metadata for this table, we can safely create it
			insertTable(databaseName, tableName, tableDescription);
			// True tells Database.createTable to run CREATE TABLE IF NOT EXISTS with the new
			// schema.
			return true;
		} else {
			int n = tableDescription.columnDescriptions.size();
			boolean equals = n == actualTableDescription.columnDescriptions.size();
			if (equals) {
				// Columns are compared pairwise by position, name and type, so reordering counts
				// as a change; e.g. stored [a TEXT, b INTEGER] against requested [b INTEGER, a
				// TEXT] triggers a rebuild.
				for (int i = 0; i < n; i++) {
					ColumnDescription column1 = actualTableDescription.columnDescriptions.get(i);
					ColumnDescription column2 = tableDescription.columnDescriptions.get(i);
					if (!column1.name.equals(column2.name) || (column1.type != column2.type)) {
						equals = false;
						break;
					}
				}
			}
			if (!equals) {
				// the metadata tell us that the database table is not in the same format as it should be
				// we must move the data to another table
				Debug.printMarker("ACTUAL TABLE");
				// dump only logs when DebugConstants.DEBUG_ON is set; the markers and dumps show
				// the table before, during and after the rebuild.
				database.dump(tableName);
				// Rebuild: copy all rows into a temporary table with the stored schema, drop and
				// recreate the table with the new schema, then copy back the columns both schemas
				// share by name. ixnevex_row_id is copied both ways, so rows keep their ids.
				database.createTableIntern(TEMPORARY_TABLE, actualTableDescription.columnDescriptions.toArray(new ColumnDescription[actualTableDescription.columnDescriptions.size()]));
				Cursor cursor = database.select(tableName);
				ContentValues contentValues = new ContentValues();
				if (cursor != null) {
					while (cursor.moveToNext()) {
						contentValues.clear();
						contentValues.put(Database.IXNEVEX_ROW_ID, cursor.getLong(cursor.getColumnIndex(Database.IXNEVEX_ROW_ID)));
						for (ColumnDescription columnDescription : actualTableDescription.columnDescriptions) {
							// Reads columns by name using the stored schema's types. Integer
							// columns check isNull first, so a NULL is copied as NULL rather than
							// as a number.
							int columnIndex = cursor.getColumnIndex(columnDescription.name);
							switch (columnDescription.type) {
								case ColumnDescription.TYPE_INTEGER :
									contentValues.put(columnDescription.name, cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex));
									break;
								case ColumnDescription.TYPE_STRING :
									contentValues.put(columnDescription.name, cursor.getString(columnIndex));
									break;
								case ColumnDescription.TYPE_LONG :
									contentValues.put(columnDescription.name, cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex));
									break;
								case ColumnDescription.TYPE_BLOB :
									contentValues.put(columnDescription.name, cursor.getBlob(columnIndex));
									break;
								default :
									break;
							}
						}
						database.insert(TEMPORARY_TABLE, contentValues);
					}
					cursor.close();
				}
				Debug.printMarker("COPY IN ");
				database.dump(TEMPORARY_TABLE);

				// now we can drop the actual database table
				database.dropTable(tableName);
				// Recreated with the requested schema, so columns left out of it are dropped along
				// with their data.
				database.createTableIntern(tableName, tableDescription.columnDescriptions.toArray(new ColumnDescription[tableDescription.columnDescriptions.size()]));

				// now we should use the table description to rebuild the data into the real table
				cursor = database.select(TEMPORARY_TABLE);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						contentValues.clear();
						contentValues.put(Database.IXNEVEX_ROW_ID, cursor.getLong(cursor.getColumnIndex(Database.IXNEVEX_ROW_ID)));
						for (ColumnDescription columnDescription : tableDescription.columnDescriptions) {
							int columnIndex = cursor.getColumnIndex(columnDescription.name);
							// A column new to the schema has no counterpart in the temporary table
							// (index -1), so it stays NULL in every copied row. A column whose
							// type changed is read back with the getter of its new type.
							if (columnIndex >= 0) {
								switch (columnDescription.type) {
									case ColumnDescription.TYPE_INTEGER :
										contentValues.put(columnDescription.name, cursor.isNull(columnIndex) ? null : cursor.getInt(columnIndex));
										break;
									case ColumnDescription.TYPE_STRING :
										contentValues.put(columnDescription.name, cursor.getString(columnIndex));
										break;
									case ColumnDescription.TYPE_LONG :
										contentValues.put(columnDescription.name, cursor.isNull(columnIndex) ? null : cursor.getLong(columnIndex));
										break;
									case ColumnDescription.TYPE_BLOB :
										contentValues.put(columnDescription.name, cursor.getBlob(columnIndex));
										break;
									default :
										break;
								}
							}
						}
						database.insert(tableName, contentValues);
					}
					cursor.close();
				}
				// the temporary table is now useless
				database.dropTable(TEMPORARY_TABLE);
				Debug.printMarker("NEW");
				database.dump(tableName);

				// now we should update the table metadata
				metadatabase.delete(TABLE_COLUMNS, Utilities.createWhereAnd(COLUMN_COLUMNS_TABLE_ID, lastTableID));
				for (ColumnDescription columnDescription : tableDescription.columnDescriptions) {
					contentValues.clear();
					contentValues.put(COLUMN_COLUMNS_NAME, columnDescription.name);
					contentValues.put(COLUMN_COLUMNS_TYPE, columnDescription.type);
					contentValues.put(COLUMN_COLUMNS_TABLE_ID, lastTableID);
					metadatabase.insert(TABLE_COLUMNS, contentValues);
				}

				// return false because : We are in the middle of table reconstruction ! The table has aldready been created !
				return false;
			}

			// The stored schema equals the requested one, so the table is taken to exist already
			// and nothing is created.
			return false;
		}
	}

	/**
	 * Resets both ids to -1, then resolves the database name to its DATABASES id, the table name
	 * plus that id to its TABLES id, and that id to its COLUMNS rows. It returns null at the first
	 * step that finds nothing, leaving the ids found so far for insertTable.
	 */
	private TableDescription obtainTableDescription(String databaseName, String tableName) {
		// find the database
		lastDatabaseID = -1;
		lastTableID = -1;
		Cursor cursor = metadatabase.select(TABLE_DATABASES, Database.ROW_ID, Utilities.createWhereAnd(COLUMN_DATABASES_NAME, databaseName));
		if (cursor == null) {
			return null;
		} else {
			if (cursor.moveToNext()) {
				// Only the first matching row is used; the value is its ixnevex_row_id, since
				// Database.ROW_ID is the projection.
				lastDatabaseID = cursor.getInt(0);
			}
			cursor.close();
			if (lastDatabaseID < 0) {
				return null;
			}
		}

		// find the datatable in the database
		cursor = metadatabase.select(TABLE_TABLES, Database.ROW_ID, Utilities.createWhereAnd(COLUMN_TABLES_NAME, tableName, COLUMN_TABLES_DATABASE_ID, lastDatabaseID));
		if (cursor == null) {
			return null;
		} else {
			if (cursor.moveToNext()) {
				lastTableID = cursor.getInt(0);
			}
			cursor.close();
			if (lastTableID < 0) {
				return null;
			}
		}

		// build TableDescription with obtained ColumnDescriptions
		cursor = metadatabase.select(TABLE_COLUMNS, COLUMNS_SELECT_NAME_TYPE_FROM_COMUMNS, Utilities.createWhereAnd(COLUMN_COLUMNS_TABLE_ID, lastTableID));
		if (cursor != null) {
			// Sized to the row count; columns keep the order the query returns, which the
			// positional comparison depends on. A stored type outside 0..3 makes the
			// ColumnDescription constructor throw IllegalArgumentException.
			ColumnDescription[] columnDescriptions = new ColumnDescription[cursor.getCount()];
			int index = 0;
			while (cursor.moveToNext()) {
				columnDescriptions[index++] = new ColumnDescription(
												cursor.getString(SELECT_NAME_TYPE_FROM_COMUMNS_INDEX_NAME),
												cursor.getInt(SELECT_NAME_TYPE_FROM_COMUMNS_INDEX_TYPE));
			}
			cursor.close();
			// A table with no COLUMNS rows still yields a description, with an empty column list.
			return new TableDescription(tableName, columnDescriptions);
		} else {
			return null;
		}
	}

	/**
	 * Adds only the rows that lastDatabaseID and lastTableID mark as missing, then one COLUMNS row
	 * per column. E.g. the first table of a new database gets one DATABASES row, one TABLES row
	 * pointing at it, and one COLUMNS row per column holding its TYPE_* number.
	 */
	private void insertTable(String databaseName, String tableName, TableDescription tableDescription) {
		ContentValues contentValues = new ContentValues();
		if (lastDatabaseID < 0) {
			contentValues.clear();
			contentValues.put(COLUMN_DATABASES_NAME, databaseName);
			// insert returns the new ixnevex_row_id, which the TABLES row then stores as
			// DatabaseID.
			lastDatabaseID = metadatabase.insert(TABLE_DATABASES, contentValues);
		}
		if (lastTableID < 0) {
			contentValues.clear();
			contentValues.put(COLUMN_TABLES_NAME, tableName);
			contentValues.put(COLUMN_TABLES_DATABASE_ID, lastDatabaseID);
			lastTableID = metadatabase.insert(TABLE_TABLES, contentValues);
		}
		for (ColumnDescription columnDescription : tableDescription.columnDescriptions) {
			contentValues.clear();
			contentValues.put(COLUMN_COLUMNS_NAME, columnDescription.name);
			contentValues.put(COLUMN_COLUMNS_TYPE, columnDescription.type);
			contentValues.put(COLUMN_COLUMNS_TABLE_ID, lastTableID);
			metadatabase.insert(TABLE_COLUMNS, contentValues);
		}
	}
}
