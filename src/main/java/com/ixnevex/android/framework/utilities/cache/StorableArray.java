/*
 * Persists an ordered group of Storable elements as a single Storable. A header row in TABLE_ARRAY
 * gives the group its id, and each element is stored through its own class, with a TABLE_ELEMENT
 * row linking that id to the element's class name and element id. store writes the header and then
 * the elements; load rebuilds each element by reflection from its class name. delete and update
 * both go through deleteElements, which removes each element's data and then the link rows.
 */
package com.ixnevex.android.framework.utilities.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.database.Database;

class StorableArray extends Storable {
	
	static final String COLUMN_ARRAY_ID = "ArrayID";
	static final String COLUMN_TYPE = "Type";
	static final String COLUMN_DATA_ID = "DataID";
	
	static final String TABLE_ARRAY = "ARRAY_OF_STORABLE";
	static final String TABLE_ELEMENT = "ELEMENT_STORABLE";
	static final String COLUMN_B = "B";

	static final ColumnDescription DESCRIPTION_B = new ColumnDescription(COLUMN_B, 0);
	static final ColumnDescription DESCRIPTION_ARRAY_ID = new ColumnDescription(COLUMN_ARRAY_ID, 2);
	static final ColumnDescription DESCRIPTION_TYPE = new ColumnDescription(COLUMN_TYPE, 1);
	static final ColumnDescription DESCRIPTION_DATA_ID = new ColumnDescription(COLUMN_DATA_ID, 2);

	/**
	 * The order here must match INDEX_TYPE and INDEX_DATA_ID, which read the cursor by position.
	 */
	static final String[] COLUMNS = {
		COLUMN_TYPE,
		COLUMN_DATA_ID
	};
	
	static final int INDEX_TYPE = 0;
	static final int INDEX_DATA_ID = 1;
	
	Storable[] array;
	
	public StorableArray() {
		super();
		// An empty array makes size() return 0 and makes store write only the header row.
		array = new Storable[0];
	}

	/* (non-Javadoc)
	 * @see com.ixnevex.android.framework.utilities.cache.Storable#createTable(com.ixnevex.android.framework.database.Database)
	 */
	@Override
	protected void createTable(Database database) {
		// The header table has only column B, and store writes 0 to it just to get a row id for
		// the array.
		database.createTable(TABLE_ARRAY, DESCRIPTION_B);
		database.createTable(TABLE_ELEMENT, DESCRIPTION_ARRAY_ID, DESCRIPTION_TYPE, DESCRIPTION_DATA_ID);
	}
	
	/* (non-Javadoc)
	 * @see com.ixnevex.android.framework.utilities.cache.Storable#delete(com.ixnevex.android.framework.database.Database, long[])
	 */
	@Override
	protected void delete(Database database, long...rowID) {
		// rowID must hold at least one id, otherwise rowID[0] throws. Example: ids 3 and 7 give
		// "ixnevex_row_id IN (3, 7)".
		StringBuilder stringBuilder = new StringBuilder("ixnevex_row_id");
		stringBuilder.append(" IN (");
		stringBuilder.append(rowID[0]);
		for(int i = 1; i < rowID.length; i++) {
			stringBuilder.append(", ");
			stringBuilder.append(rowID[i]);
		}
		stringBuilder.append(')');
		// Only header rows are removed here; each element's data and link rows are removed by
		// deleteElements.
		database.delete(TABLE_ARRAY, stringBuilder.toString());
		
		deleteElements(database, rowID);
	}

	private void deleteElements(Database database, long...rowID) {
		StringBuilder stringBuilder = new StringBuilder(COLUMN_ARRAY_ID);
		stringBuilder.append(" IN (");
		stringBuilder.append(rowID[0]);
		for(int i = 1; i < rowID.length; i++) {
			stringBuilder.append(", ");
			stringBuilder.append(rowID[i]);
		}
		stringBuilder.append(')');
		String where = stringBuilder.toString();
		
		Cursor cursor = database.select(TABLE_ELEMENT, COLUMNS, where);

		if(cursor != null) {
			while(cursor.moveToNext()) {
				@SuppressWarnings("unchecked")
				Class<? extends Storable> clazz;
				try {
					clazz = (Class<? extends Storable>)Class.forName(cursor.getString(INDEX_TYPE));
					Storable storable = clazz.newInstance();
					storable.delete(database, cursor.getLong(INDEX_DATA_ID));
				} catch(Exception e) {
					/* ignore */
				}
			}
			
			cursor.close();
		}
		
		database.delete(TABLE_ELEMENT, where);
	}
	
	/* (non-Javadoc)
	 * @see com.ixnevex.android.framework.utilities.cache.Storable#load(com.ixnevex.android.framework.database.Database, long)
	 */
	@Override
	protected void load(Database database, long rowID) {
		Cursor cursor = database.select(TABLE_ELEMENT, COLUMNS, COLUMN_ARRAY_ID + '=' + rowID);
		if(cursor != null) {
			Storable storable;
			
			// The array is sized from the row count before any element is loaded.
			array = new Storable[cursor.getCount()];
			int i = 0;
			while(cursor.moveToNext()) {
				try {
					storable = (Storable)Class.forName(cursor.getString(INDEX_TYPE)).newInstance();
					// The element's tables must exist before it can load from them.
					storable.createTable(database);
					storable.load(database, cursor.getLong(INDEX_DATA_ID));
					// i advances only on success, so a row that fails is skipped and the trailing
					// slots stay null; for example, three rows with the second failing give [a, c,
					// null].
					array[i++] = storable;
				} catch(Exception e) {
					/* ignore */
				}
			}
			cursor.close();
		} else {
			array = new Storable[0];
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ixnevex.android.framework.utilities.cache.Storable#size()
	 */
	@Override
	protected long size() {
		// This is the sum of element sizes only; header and link rows are not counted. For
		// example, elements of 10 and 32 give 42.
		long size = 0;
		for(Storable storable : array) {
			size += storable.size();
		}
		return size;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnevex.android.framework.utilities.cache.Storable#store(com.ixnevex.android.framework.database.Database)
	 */
	@Override
	protected long store(Database database) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_B, 0);
		long id = database.insert(TABLE_ARRAY, contentValues);
		
		// The header id becomes the ArrayID of every element row.
		insert(database, id);
		
		return id;
	}

	private void insert(Database database, long id) {
		ContentValues contentValues = new ContentValues();
		for(Storable storable : array) {
			// Each element is stored first so its id can be recorded in the element row. Its table
			// has to exist before it can be stored.
			storable.createTable(database);
			long dataID = storable.store(database);

			// One ContentValues is reused for every element, so it is cleared first to drop the
			// previous element's values.
			contentValues.clear();
			
			contentValues.put(COLUMN_ARRAY_ID, id);
			contentValues.put(COLUMN_TYPE, storable.getClass().getName());
			contentValues.put(COLUMN_DATA_ID, dataID);

			database.insert(TABLE_ELEMENT, contentValues);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ixnevex.android.framework.utilities.cache.Storable#update(com.ixnevex.android.framework.database.Database, long)
	 */
	@Override
	protected void update(Database database, long rowID) {
		// This replaces the whole content: the old elements and link rows are removed, then the
		// current array is stored again under the same rowID, while the header row is left as it
		// is.
		deleteElements(database, rowID);
		insert(database, rowID);
	}
}
