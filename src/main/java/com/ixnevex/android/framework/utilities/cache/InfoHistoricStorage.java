package com.ixnevex.android.framework.utilities.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.database.Database;

/** Cette classe est celle qui sert au stockage des informations a propos
 * de la base de données de l'historique. Elle permet de stocker le dernier
 * index de l'historique, afin de le retrouver au redemarrage.
 */
class InfoHistoricStorage extends Storable {

	/* Table Constants */

    /** Table name */
    public static final String TABLE_INFOSTORAGE = "InfoStorage";
    /**
     * The flag is per instance: each Historic's own record creates the table in its own database.
     */
    private boolean alreadyCreate = false;

	/* Table COLUMN Constants */

    /** Ixnevex's rowID table column ID */
    public static final int ID_IXNEVEX_ROW_ID = 0;

	/** lastIndex table column name */
	public static final String COLUMN_LASTINDEX = "lastIndex";
    public static final ColumnDescription DESCRIPTION_LASTINDEX
    	= new ColumnDescription(InfoHistoricStorage.COLUMN_LASTINDEX, 0);

    /** lastIndex column ID */
    public static final int ID_LASTINDEX = 1;

    /** Pseudo table definition */
    public static final String[] COLUMNS = {
    	"ixnevex_row_id",
    	InfoHistoricStorage.COLUMN_LASTINDEX
     };

    public static final int ID_SENDER = 2;

    public static final int ID_MESSAGE = 3;

	/* Fields */

    public int lastIndex = 0;

    /** Constructeur par defaut de cette classe.
     */
    public InfoHistoricStorage() {
    	/* Do nothing  */
    }

	@Override
	protected void createTable(Database database) {
		if (!alreadyCreate) {
			database.createTable(TABLE_INFOSTORAGE, DESCRIPTION_LASTINDEX);
			alreadyCreate = true;
		}
	}

    /** {@inheritDoc} */
	@Override
	protected long size() {
		// The size is 4, the byte size of the single int lastIndex.
		return 4;
	}

    /** {@inheritDoc} */
	@Override
	protected long store(Database database) {
		// Each call inserts a new row. The returned row id is what update, load and delete take.
		ContentValues values = new ContentValues();

		// store only the last index in the database.
		values.put(COLUMN_LASTINDEX, Integer.valueOf(lastIndex));

		// And we return the mywoya row id of our data.
		return database.insert(TABLE_INFOSTORAGE, values);
	}

    /** {@inheritDoc} */
	@Override
	protected void update(Database database, long mywoyaRowID) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_LASTINDEX, Integer.valueOf(lastIndex));
		// We update our data into the database.
		database.update(TABLE_INFOSTORAGE, values, "ixnevex_row_id" + "=\"" + mywoyaRowID + "\"", null);
	}

    /** {@inheritDoc} */
	@Override
	protected void load(Database database, long mywoyaRowID) {
		// we search for the row.
        Cursor cursor = database.select(TABLE_INFOSTORAGE, COLUMNS, "ixnevex_row_id" + "=\"" + mywoyaRowID + "\"");
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
        		// When no row matches, lastIndex keeps its current value.
        		lastIndex = cursor.getInt(ID_LASTINDEX);
        	}
        	cursor.close();
        }
	}

    /** {@inheritDoc} */
	@Override
	protected void delete(Database database, long... mywoyaRowIDs) {
        // An empty argument list deletes nothing. One id uses equality. Several ids build an IN
        // list, so ids 3 and 5 give ixnevex_row_id IN (3, 5).
        int nbIDs = mywoyaRowIDs.length;
        String whereClause = null;
        switch (nbIDs) {
            case 0:
                return;
            case 1:
                whereClause = "ixnevex_row_id" + "=\"" + mywoyaRowIDs[0] + "\"";
                break;
            default:
                StringBuilder sb = new StringBuilder("ixnevex_row_id");
                sb.append(" IN (");
                sb.append(mywoyaRowIDs[0]);
                for (int i = 1; i < nbIDs; i++) {
                    sb.append(", ");
                    sb.append(mywoyaRowIDs[i]);
                }
                sb.append(')');
                whereClause = sb.toString();
                break;
        }

        database.delete(TABLE_INFOSTORAGE, whereClause);
	}
}
