package com.ixnevex.android.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.DebugConstants;

/**
 * Access to database engine
 * 
 */
public final class Database {

    /**
     * Header of the statement that creates a table.
     */
    private static final transient String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    /**
     * Name of the field that contains the IDs of the lines.
     */
    public static final transient String IXNEVEX_ROW_ID = "ixnevex_row_id";
    /**
     * An INTEGER PRIMARY KEY with AUTOINCREMENT aliases SQLite's rowid and never reuses ids of
     * deleted rows.
     */
    private static final transient String PRIMARY_KEY = "PRIMARY KEY ASC AUTOINCREMENT";
	/**
	 * Projection with only the row id, used where just the number of matches matters.
	 */
	public static final transient String[] ROW_ID = {IXNEVEX_ROW_ID};

    /**
     * metadatabase
     */
    private static transient Metadatabase metadatabase = null;
    /**
     * Database name.
     */
    private transient String databaseName = null;
    /**
     * Instance of SQLiteDatabase that is connected to the database
     */
    private transient SQLiteDatabase liteDatabase = null;

    /**
     * Database constructor, open or create a database.
     */
    public Database(Context context, String inDatabaseName) {
    	// The metadatabase is one static instance, created by the first non-meta Database.
    	// Metadatabase builds its own Database named META_DATABASE_NAME, which must skip this
    	// branch or construction would recurse.
    	if (metadatabase == null && !inDatabaseName.equals(Metadatabase.META_DATABASE_NAME)) {
    		metadatabase = new Metadatabase(context);
    	}
    	databaseName = inDatabaseName;
        // Opened at construction, private to the application.
        liteDatabase = context.openOrCreateDatabase(inDatabaseName, Context.MODE_PRIVATE, null);
    }

    /**
     * Drop the table described by tableName.
     * 
     * @param tableName
     */
    public final void dropTable(String tableName) {
        if (isOpen()) {
            // Without IF EXISTS, SQLite rejects dropping a table that does not exist.
            liteDatabase.execSQL(String.format("DROP TABLE %s", tableName));
        }
    }

    /**
     * Prints in logcat a dump of tableName. Only work if Ixnevex debug is set to
     * true.
     * 
     * 
     * @param tableName
     */
    public final void dump(String tableName) {
        if (DebugConstants.DEBUG_ON) {
        	// The limit "10" keeps the dump to at most ten rows.
        	final Cursor cursor = select(tableName, null, null, null, null, null, null, "10");
            
            if (cursor == null) {
            	Debug.println(Debug.TYPE_WARN, Database.class.getSimpleName(), "Can't dump table ", tableName, " in database ", databaseName);
            	return;
            }
            
            final int colNb = cursor.getColumnCount();
            final int rowNb = cursor.getCount();
            final String[] columnNames = new String[colNb];
            // Indexed [column][row] so each column's width can grow while rows are read.
            final String[][] rows = new String[colNb][rowNb];
            final int[] columnLength = new int[colNb];

	        for (int i = 0; i < colNb; i++) {
	        	columnNames[i] = cursor.getColumnName(i);
	        	columnLength[i] = columnNames[i].length();
	        }
	        int row = 0;
	        int column;
	        
	        while (cursor.moveToNext()) {
	        	for (column = 0; column < colNb; column++) {
	        		try {
	        			rows[column][row] = cursor.getString(column);
	        		} catch (final Exception e) {
	        			// Values getString cannot convert, such as blobs, are shown as "(blob)" so
	        			// the dump goes on.
	        			rows[column][row] = "(blob)";
	        		}
	        		// 6 is the length of "<NULL>", which is printed for null values below.
	        		columnLength[column] = Math.max(columnLength[column], rows[column][row] != null ? rows[column][row].length() : 6);
	        	}
	        	row++;
	        }
	        cursor.close();
	        
	        final StringBuilder resultString = new StringBuilder();
	        
	        // columns names
	        for (column = 0; column < colNb; column++) {
	        	resultString.append(" | ");
	        	
	        	final int length = columnLength[column];
	        	final String string = columnNames[column];
	        	final int stringLength = string.length();
	        	// Centres the text: half the padding goes left and the remainder right, e.g. width
	        	// 7 and a 4-character name give 1 space left and 2 right.
	        	final int betweenSize = (length - stringLength) >> 1;
	
	        	for (int i = 0; i < betweenSize; i++) {
	        		resultString.append(' ');
	        	}
	        	resultString.append(string);
	        	for (int i = 0, between2 = length - stringLength - betweenSize; i < between2; i++) {
	        		resultString.append(' ');
	        	}
	        }
	        resultString.append(" |\n");
	        
	        for (column = 0; column < colNb; column++) {
	        	// "-|-" is as wide as " | ", so the separator lines up with the header cells.
	        	resultString.append("-|-");
	        	for (int i = 0, length = columnLength[column]; i < length; i++) {
	        		resultString.append('-');
	        	}
	        }
	        resultString.append("-|\n");
	
	        
	        for (row = 0; row < rowNb; row++) {
	        	for (column = 0; column < colNb; column++) {
	        		resultString.append(" | ");
	        		final int length = columnLength[column];
	        		final String string = rows[column][row] == null ? "<NULL>" : rows[column][row];
	        		final int stringLength = string.length();
	        		final int betweenSize = (length - stringLength) >> 1;
	
	        		int i;
	        		for (i = 0; i < betweenSize; i++) {
	        			resultString.append(' ');
	        		}
	        		resultString.append(string);
	        		final int between2 = length - stringLength - betweenSize;
	        		for (i = 0; i < between2; i++) {
	        			resultString.append(' ');
	        		}
	        	}
	        	resultString.append(" |\n");
	        }
	        
	        Log.v("DUMP", "---   " + tableName + "   ---");
	        Log.v("DUMP", resultString.toString());
	        Log.v("DUMP", "-------------------------");
        }
    }
    
    /**
     * Creates a table named tableName in the database if it does not exist.
     * 
     * @param tableName
     */
    public final void createTable(String tableName, ColumnDescription... columnDescriptions) {
    	// Tables of the meta database carry no metadata and are always created directly; IF NOT
    	// EXISTS makes repeat calls harmless.
    	boolean needCreateTableInDatabase = true;
    	if ((databaseName != null) && !databaseName.equals(Metadatabase.META_DATABASE_NAME)) {
    		// Records metadata for a new table and returns true; returns false when the stored
    		// schema matches or when the table has just been rebuilt.
    		needCreateTableInDatabase = metadatabase.needCreateTableInDatabase(this, databaseName, tableName, new TableDescription(tableName, columnDescriptions));
    	}
    	if (needCreateTableInDatabase) {
    		createTableIntern(tableName, columnDescriptions);
    	}
    }
    
    /**
     * Builds e.g. "CREATE TABLE IF NOT EXISTS t (ixnevex_row_id INTEGER PRIMARY KEY ASC
     * AUTOINCREMENT, a TEXT, b INTEGER)". An existing table is left unchanged, and nothing runs
     * while the database is closed.
     */
    public final void createTableIntern(String tableName, ColumnDescription... columnDescriptions) {
        final StringBuilder buffer = new StringBuilder(Database.CREATE_TABLE);
        buffer.append(tableName);
        buffer.append(" (");
        buffer.append(Database.IXNEVEX_ROW_ID).append(" INTEGER ").append(PRIMARY_KEY);

        if (columnDescriptions != null) {
            for (ColumnDescription columnDescription : columnDescriptions) {
	            buffer.append(", ").append(columnDescription.name).append(' ').append(columnDescription.getTypeName());
            }
        }
        buffer.append(')');
        if (isOpen()) {
            liteDatabase.execSQL(buffer.toString());
        }
    }
    
    /**
     * Delete the lines identified by the where clause in the given table.
     * 
     * @param table
     * @param where
     * @return Number of rows that have since been deleted.
     */
    public final int delete(String table, String where) {
    	// Returns 0 when closed instead of throwing.
    	return !isOpen() ? 0 : liteDatabase.delete(table, where, null);
    }
    
    /**
     * Delete the lines identified by the where clause in the given table.
     * 
     * @param table
     * @param where
     * @param whereArgs
     * @return Number of rows that have since been deleted.
     */
    public final int delete(String table, String where, String[] whereArgs) {
    	return !isOpen() ? 0 : liteDatabase.delete(table, where, whereArgs);
    }
    
    /**
     * Returns to the name of the database.
     * 
     * @return database name
     */
    public final String getDatabaseName() {
        return databaseName;
    }

    /**
     * Inserts a row in the table. The line is made with the ContentValues
     * values.
     * 
     * @param tableName
     * @param values
     * @return -1 if there is a problem while inserting data, otherwise the row
     *         ID of the new row.
     */
    public final long insert(String tableName, ContentValues values) {
        // -1 both when the database is closed and when SQLite rejects the insert.
        return !isOpen() ? -1 : liteDatabase.insert(tableName, null, values);
    }

    /**
     * Runs a query in the database on tableName
     * 
     * @param tableName
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String tableName) {
        return isOpen() ? liteDatabase.query(tableName, null, null, null, null, null, null) : null;
    }

    /**
     * Runs a query in the database on tableName
     * 
     * @param tableName
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String tableName, String where) {
        return isOpen() ? liteDatabase.query(tableName, null, where, null, null, null, null) : null;
    }

    /**
     * Counts rows number
     * 
     * @param tableName
     * @return long identifying number of rows
     */
    public final long count(String tableName) {
        // -1 marks a closed database, distinct from the 0 of an empty table.
        return !isOpen() ? -1 : DatabaseUtils.queryNumEntries(liteDatabase, tableName);
    }
  
    /**
     * Runs a query in the database on tableName, only with the columns
     * mentioned.
     * 
     * @param tableName
     * @param columns
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String tableName, String[] columns) {
        return isOpen() ? liteDatabase.query(tableName, columns, null, null, null, null, null) : null;
    }

    /**
     * Runs a query in the database on tableName, with a where condition,
     * only with the columns mentioned.
     * 
     * @param table
     * @param columns
     * @param where
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String table, String[] columns, String where) {
        return isOpen() ? liteDatabase.query(table, columns, where, null, null, null, null) : null;
    }

    /**
     * Runs a query in the database on tableName, with a where condition,
     * only with the columns mentioned, and order by the columns
     * mentioned.
     * 
     * @param table
     * @param columns
     * @param where
     * @param orderBy
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String table, String[] columns, String where, String orderBy) {
        return isOpen() ? liteDatabase.query(table, columns, where, null, null, null, orderBy) : null;
    }

    /**
     * Runs a query in the database on tableName, with a where condition,
     * only with the columns mentioned.
     * 
     * @param table
     * @param columns
     * @param where
     * @param whereArgs
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String table, String[] columns, String where, String[] whereArgs) {
        return isOpen() ? liteDatabase.query(table, columns, where, whereArgs, null, null, null) : null;
    }

    /**
     * Runs a query in the database on tableName, with a where condition,
     * only with the columns mentioned.
     * 
     * @param table
     * @param columns
     * @param where
     * @param whereArgs
     * @param orderBy
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        return isOpen() ? liteDatabase.query(table, columns, where, whereArgs, null, null, orderBy) : null;
    }
    
    /**
     * Runs a query in the database on tableName, with a where condition,
     * only with the columns mentioned. Also has a group by, a having and a limit condition.
     * 
     * @param table
     * @param columns
     * @param where
     * @param whereArgs
     * @param groupBy
     * @param having
     * @param limit
     * @return Cursor, or null if the database is not open.
     */
    public final Cursor select(String table, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
        return !isOpen() ? null : liteDatabase.query(table, columns, where, whereArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Update the fields and values of the rows of the table tableName according
     * to the ContentValues
     * 
     * @param tableName
     * @param values
     * @param whereClause
     * @param args
     * @return the number of rows affected
     */
    public final int update(String tableName, ContentValues values, String whereClause, String[] args) {
        return !isOpen() ? 0 : liteDatabase.update(tableName, values, whereClause, args);
    }

    /**
     * Insert or update data according to the condition where. 
     * If exactly one row matches the condition, it is updated. 
     * Otherwise the data is inserted in the table.
     * 
     * @param tableName The table in which data should be inserted
     * @param values data to insert
     * @param where Update where condition
     * @return id of the row inserted, or -1 if a row was updated
     */
    public final long insertOrUpdate(String tableName, ContentValues values, String where) {
    	// A null or empty condition always inserts without a lookup.
    	if (!TextUtils.isEmpty(where)) {
    		Cursor cursor = null;
    		try {
	    		cursor = select(tableName, ROW_ID, where);
	    		// Only exactly one matching row is updated; zero or several matches lead to an
	    		// insert.
	    		if ((cursor != null) && (1 == cursor.getCount())) {
	    			// we have a match, we just update
	    			cursor.close();
	    			// Cleared so the finally block does not close the cursor a second time.
	    			cursor = null;
	    			update(tableName, values, where, null);
	    			return -1;
	    		}
    		} finally {
    			if (cursor != null) {
    				cursor.close();
    			}
    		}
    	}
    	// no match, we insert
    	return insert(tableName, values);
    }
    
    /**
     * Simple method to compute a sum over a column.
     * @param tableName Table name
     * @param columnName Name of the column on which we want the sum
     * @return sum of columnName column in tableName
     */
    public final long sum(String tableName, String columnName) {
    	long result = 0;
    	if (isOpen() && !TextUtils.isEmpty(columnName)) {
	    	// Names are formatted into the SQL text, so they must be plain identifiers.
	    	Cursor c = liteDatabase.rawQuery(String.format("select SUM(%s) from %s", columnName, tableName), null);
	    	if (c != null) {
	    		try {
	    			// SUM without GROUP BY always yields exactly one row.
	    			c.moveToFirst();
	    			result = c.getLong(0);
	    		} finally {
	    			if (c != null) {
	    				c.close();
	    			}
	    		}
	    	} else if (c != null) {
	    		c.close();
	    	}
    	}
    	return result;
    }
    
    /**
     * Opens a database with the database name.
     * 
     * @param context
     * @throws SQLiteException
     */
    public final void openDataBase(Context context) {
        // Reopens only a closed handle, under the name given to the constructor.
        if (!isOpen()) {
        	liteDatabase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        }
    }

    /**
     * Closes the database connection.
     * 
     */
    public final void closeDatabase() {
        if (null != liteDatabase) {
        	// The object stays usable: openDataBase reopens it, and until then every operation
        	// returns its closed-state value (0, -1 or null).
        	liteDatabase.close();
        }
    }

    /**
     * Return if the engine is valid or not.
     * 
     * @return true if the database is open
     */
    public final boolean isOpen() {
        // Every operation checks this first; a null or closed handle counts as not open.
        return liteDatabase == null ? false : liteDatabase.isOpen();
    }
}
