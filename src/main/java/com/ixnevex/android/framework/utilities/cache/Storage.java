package com.ixnevex.android.framework.utilities.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.database.Database;
import com.ixnevex.android.framework.utilities.Debug;

import java.lang.ref.SoftReference;
import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * This class could be used to store {@link Storable} object in Android database
 * and limit the space used by this storage. You could select 3 types of limitation :
 * <ul>
 * <li> {@link LimitType#NO_LIMIT} ( Data can grow indefinitely, use it very carefully )
 * <li> {@link LimitType#LIMIT_NUMBER} ( We limit the number of data stored )
 * <li> {@link LimitType#LIMIT_SIZE} ( We limit the space of data stored in bytes )
 * </ul>
 * You can specify the limitation during the creatation of the {@link Storage}.
 * <p>
 * If you have choose {@link LimitType#LIMIT_NUMBER} or {@link LimitType#LIMIT_SIZE} mode, and the {@link Storable} you want to save
 * make the Storage bigger than the limitation mode , we begin remove the older value in the {@link Storage} ( we could minimally remove 1 value in the Storage).
 * 
 */
public class Storage {

	/**
	 * List all type of {@link Storage} limitation. Currently Storage
	 * support 3 types of limitation. You can pick them up in this class.
	 */
	public static final class LimitType {
		/**
		 * With {@link #NO_LIMIT} type, the {@link Storage} can grow indefinitely
		 */
		public static final byte NO_LIMIT = 0;
		/**
		 * With {@link #LIMIT_NUMBER} type, the {@link Storage} can not contain more
		 * than specified limit object at the same time.
		 */
		public static final byte LIMIT_NUMBER = 1;
		/**
		 * With {@link #LIMIT_SIZE} type, the {@link Storage} can not contain more
		 * than specified limit size ( Storage could be littler, but not bigger than
		 * this limit).
		 */
		public static final byte LIMIT_SIZE = 2;
	}
	
	/**
	 * One row per named entry: its name, class, the id its own store returned, last access time
	 * and size.
	 */
	static final String TABLE_INFORMATIONS = "INFORMATIONS";
	
	private static final String COLUMN_NAME = "Name";
	private static final String COLUMN_INFORMATION_ID = "InformationID";
	static final String COLUMN_TYPE = "Type";
	private static final String COLUMN_DATE = "Date";
	private static final String COLUMN_SIZE = "Size";

	private static final ColumnDescription DESCRIPTION_COLUMN_NAME = new ColumnDescription(COLUMN_NAME, 1);
	private static final ColumnDescription DESCRIPTION_COLUMN_TYPE = new ColumnDescription(COLUMN_TYPE, 1);
	private static final ColumnDescription DESCRIPTION_COLUMN_INFORMATION_ID = new ColumnDescription(COLUMN_INFORMATION_ID, 0);
	private static final ColumnDescription DESCRIPTION_COLUMN_DATE = new ColumnDescription(COLUMN_DATE, 2);
	private static final ColumnDescription DESCRIPTION_COLUMN_SIZE = new ColumnDescription(COLUMN_SIZE, 2);
	
	/**
	 * The order must match the ID_SELECT_INFORMATION_* indices.
	 */
	private static final String[] COLUMNS_SELECT_INFORMATION = {
		COLUMN_INFORMATION_ID,
		COLUMN_TYPE,
		COLUMN_SIZE
		};
	/**
	 * The order must match the ID_SELECT_LIMIT_* indices; the row id is used to delete index rows.
	 */
	private static final String[] COLUMNS_SELECT_LIMIT = {
		"ixnevex_row_id",
		COLUMN_INFORMATION_ID,
		COLUMN_SIZE,
		COLUMN_TYPE,
		COLUMN_NAME
		};
	
	private static final int ID_SELECT_INFORMATION_ID = 0;
	private static final int ID_SELECT_INFORMATION_TYPE = 1;
	private static final int ID_SELECT_INFORMATION_SIZE = 2;

	private static final int ID_SELECT_LIMIT_ROW_ID = 0;
	private static final int ID_SELECT_LIMIT_INFORMATION_ID = 1;
	private static final int ID_SELECT_LIMIT_SIZE = 2;
	private static final int ID_SELECT_LIMIT_TYPE = 3;
	private static final int ID_SELECT_LIMIT_NAME = 4;
	
	/**
	 * Create or reopen a default {@link Storage} with {@link LimitType#NO_LIMIT}.
	 * 
	 * @param context
	 *            The {@link Context} which opened the {@link Storage}
	 * @param name
	 *            The name of the {@link Storage}
	 */
	public static Storage createNoLimitStorage(Context context, String name) {
		return new Storage(context, name, LimitType.NO_LIMIT, 0);
	}

	/**
	 * Create or reopen a {@link Storage} which has {@link LimitType#LIMIT_NUMBER} limit.
	 * We compute the actual number of data already store in the {@link Storage}
	 * if it is already created.
	 * 
	 * @param context
	 *            The {@link Context} which opened the {@link Storage}
	 * @param limitValue
	 *            The maximum number of data allowed for this {@link Storage}.
	 *            This value have to be bigger than 12 or the function will add
	 *            the rest necessary to set it to 12.
	 * @param name
	 *            The name of the {@link Storage}
	 * 
	 */
	public static Storage createLimitNumberStorage(Context context, String name, int limitValue) {
		// Limits below 12 are raised to 12, so a request for 5 stores up to 12 entries.
		if(limitValue < 12) {
			limitValue = 12;
		}
		return new Storage(context, name, LimitType.LIMIT_NUMBER, limitValue);
	}

	/**
	 * Create or reopen a {@link Storage} which has {@link LimitType#LIMIT_SIZE} limit.
	 * We compute the actual size of data already store in the {@link Storage}
	 * if it is already created.
	 * 
	 * @param context
	 *            The {@link Context} which opened the {@link Storage}
	 * @param limitValue
	 *            The maximum size in bytes of data allowed for this
	 *            {@link Storage}. This value have to be bigger than 4096 or the
	 *            function will add the rest necessary to set it to 4096.
	 * @param name
	 *            The name of the {@link Storage}
	 * 
	 */
	public static Storage createLimitSizeStorage(Context context, String name, int limitValue) {
		// Limits below 4096 bytes are raised to 4096.
		if(limitValue < 4096) {
			limitValue = 4096;
		}
		return new Storage(context, name, LimitType.LIMIT_SIZE, limitValue);
	}
	
	Database database;
	
	// Change in the weakHashMap will not trigger a commit
	private HashMap<String, SoftReference<? extends Storable>> weakHashMap;
	
	private byte limitType;

	// Actual limit value
	private long actualLimit;

	// Maximum allowed limit
	private long limitValue;

	private String storageName;
	
	private Storage(Context context, String name, byte limitType, int limitValue) {
		storageName = name;
		database = new Database(context, name);
		this.limitType = limitType;
		this.limitValue = limitValue;
		weakHashMap = new HashMap<String, SoftReference<? extends Storable>>();
		
		database.createTable(TABLE_INFORMATIONS, DESCRIPTION_COLUMN_NAME, DESCRIPTION_COLUMN_TYPE, DESCRIPTION_COLUMN_INFORMATION_ID, DESCRIPTION_COLUMN_DATE, DESCRIPTION_COLUMN_SIZE);
		// When a storage is reopened, the counter is rebuilt from the existing rows so limits
		// still hold.
		switch(limitType) {
		case LimitType.LIMIT_NUMBER:
			computeActualNumber();
			break;
		case LimitType.LIMIT_SIZE:
			computeActualSize();
			break;
		default:
			//NOOP
		}
	}
	
	/**
	 * Dump the content of the {@link Storage} in the system logs
	 */
	public void dump() {
		dump(TABLE_INFORMATIONS);
	}
	
	/**
	 * Returns the length with each '\0' character counted twice. Example: "a\0b" gives 4.
	 */
	private static int lengthString(String string) {
		int size = string.length();
		int index = string.indexOf(0);
		while(index >= 0) {
			size++;
			index = string.indexOf(0, index + 1);
		}
		return size;
	}
	
	// Build the where clause selecting an information by its name
	private static String whereName(String name) {
		// Single quotes are doubled so the name is matched literally. Example: O'Neil gives
		// Name='O''Neil'. A null name becomes the text "null".
		return COLUMN_NAME + "='" + String.valueOf(name).replace("'", "''") + "'";
	}
	
	/**
	 * For debugging purpose, try to dump the content of the table.
	 * 
	 * @param table
	 *            The name of the table
	 */
	public void dump(String table) {
		// Open and read the database
		Cursor cursor = database.select(table);
		if(cursor != null) {
			int n = cursor.getColumnCount();
			int m = cursor.getCount();
			String[] columnName = new String[n];
			int[] columnLength = new int[n];

			String[][] values = new String[m][n]; 
			int i;
			for(i = 0; i < n; i++) {
				columnName[i] = cursor.getColumnName(i);
				columnLength[i] = lengthString(columnName[i]);
			}
			
			i = 0;
			while(cursor.moveToNext()) {
				for(int j = 0; j < n; j++) {
					values[i][j] = cursor.getString(j);
					columnLength[j] = Math.max(columnLength[j], lengthString(values[i][j]));
				}
				
				i++;
			}
			
			cursor.close();
			
			/* Try to have a beautiful dump */
			StringBuilder stringBuilder = new StringBuilder();
			for(i = 0; i < n; i++) {
				/* Add | */
				stringBuilder.append(" | ");
					
				/* Center the name of the column */
				int length = columnLength[i];
				String name = columnName[i];
				int nameLength = lengthString(name);
				// The padding is split with the extra space on the right. Example: width 7 and
				// name length 4 give 1 space before and 2 after.
				int firstSpace = (length - nameLength) >> 1;
				for(int j = 0; j < firstSpace; j++) {
					stringBuilder.append(' ');
				}
				stringBuilder.append(name);
				int secondSpace = length - nameLength - firstSpace;
				for(int j = 0; j < secondSpace; j++) {
					stringBuilder.append(' ');
				}
			}
			stringBuilder.append(" |\n");

			for(i = 0; i < n; i++) {
				stringBuilder.append("-|-");
					
				int length = columnLength[i];
				for(int j = 0; j < length; j++) {
					stringBuilder.append('-');
				}
			}
			
			stringBuilder.append("-|\n");
			
			for(i = 0; i < m; i++) {
				for(int j = 0; j < n; j++) {
					/* Add | */
					stringBuilder.append(" | ");
					
					/* Center the value */
					int length = columnLength[j];
					String value = values[i][j];
					int valueLength = lengthString(value);
					int firstSpace = (length - valueLength) >> 1;
					for(int k = 0; k < firstSpace; k++) {
						stringBuilder.append(' ');
					}
					stringBuilder.append(value);
					int secondSpace = length - valueLength - firstSpace;
					for(int k = 0; k < secondSpace; k++) {
						stringBuilder.append(' ');
					}
				}
				stringBuilder.append(" |\n");
			}

			Log.v("DUMP", "---   " + table + "   ---");
			Log.v("DUMP", stringBuilder.toString());
			Log.v("DUMP", "-------------------------");
		} else {
			Debug.println(Debug.TYPE_WARN, "Storage", "Can't dump !");
		}
	}
	
	// Inform the Storage to compute the actual size occupied by informations
	void computeActualSize() {
		Cursor cursor = database.select(TABLE_INFORMATIONS, new String[]{COLUMN_SIZE});
		if(cursor != null) {
			actualLimit = 0;
			while(cursor.moveToNext()) {
				actualLimit += cursor.getLong(0);
			}
			cursor.close();
		}
	}
	
	// Inform the Storage to compute the actual number of informations
	private void computeActualNumber() {
		Cursor cursor = database.select(TABLE_INFORMATIONS);
		if(cursor != null) {
			actualLimit = cursor.getCount();
			cursor.close();
		}
	}
	
	/**
	 * Return the type of {@link Storage} limitation, as described in
	 * {@link LimitType}
	 * 
	 */
	public byte getLimitType() {
		return limitType;
	}

	/**
	 * Return the maximum number value, bytes number of limitation, described in
	 * {@link LimitType}
	 * 
	 */
	public long getLimitValue() {
		return limitValue;
	}
	
	/**
	 * Close the {@link Storage}
	 */
	public void closeStorage() {
		if(database != null) {
			database.closeDatabase();
			database = null;
		}
	}
	
	/**
	 * Return true if the Storage is closed
	 */
	public boolean isClose() {
		return database == null;
	}

	/**
	 * If the {@link Storage} is close, reopen it
	 * 
	 * @param context
	 *            The {@link Context} which reopened the {@link Storage}
	 */
	public void reopenStorage(Context context) {
		if(database == null) {
			database = new Database(context, storageName);
		}
	}

	/**
	 * Force to commit the {@link Storage} when it is possible (When you use
	 * Database). For the moment, this will close and reopen the
	 * {@link Database}.
	 * 
	 * @param context
	 *            when your {@link Storage} was open or when you want to reopen
	 *            the {@link Storage}
	 */
	public void commit(Context context) {
		// The counter and the cache are kept, because only the database connection is replaced.
		closeStorage();
		reopenStorage(context);
	}
	
	/**
	 * Store an information in the {@link Storage} with the specified name. If an
	 * information with the same is already inside, then it will replace it. To
	 * know what size occupied the {@link Storable} we use the {@link Storable#size()}
	 * method.
	 * <p>
	 * Remove the information if the storage is full, this place reserve to store
	 * this information will depend on what is specified in
	 * {@link LimitType#LIMIT_NUMBER} and {@link LimitType#LIMIT_SIZE} limitation.
	 * 
	 * @param name
	 *            The name of the information. If two information has the same
	 *            name inside this {@link Storage}, the second one will replace
	 *            the first one
	 * @param information
	 *            The information to store in this {@link Storage}
	 */
	public <STORABLE extends Storable> void store(String name, STORABLE information) {
		// The entry's table has to exist before storing touches it.
		information.createTable(database);
		
		boolean isWeakHashMapUpdated = false;
		long informationID = -1;
		
		long oldSize = 0;
		/* Look for an information already stored with the same name */
		Cursor cursor = database.select(TABLE_INFORMATIONS, COLUMNS_SELECT_INFORMATION, whereName(name));
		if(cursor != null) {
			if(cursor.getCount() == 1 && cursor.moveToFirst()) {
				isWeakHashMapUpdated = true;
				informationID = cursor.getInt(ID_SELECT_INFORMATION_ID);
				oldSize = cursor.getLong(ID_SELECT_INFORMATION_SIZE);
			}
			cursor.close();
		}
		
		// Eviction runs before the write so the incoming data is counted against the limit. The id
		// being replaced is passed so it is not evicted.
		switch(limitType) {
		case LimitType.LIMIT_NUMBER:
			if(informationID < 0) {
				checkNumberReach(information);
			}
			break;
		case LimitType.LIMIT_SIZE:
			checkSizeReach(oldSize, information.size(), information, informationID);
			break;
		default:
			/* NOOP */
			break;
		}
		
		if(informationID < 0) {
			information.createTable(database);
			informationID = information.store(database);
			
			// Only new entries add to the count; a replacement keeps it unchanged.
			if(limitType == LimitType.LIMIT_NUMBER) {
				actualLimit++;
			}
		} else {
			information.update(database, informationID);
		}
		
		// For an existing entry, only Date and Size change; name, type and id stay as first
		// written.
		if(isWeakHashMapUpdated) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_DATE, System.currentTimeMillis());
			contentValues.put(COLUMN_SIZE, information.size());
			database.update(TABLE_INFORMATIONS, contentValues, whereName(name), null);
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_NAME, name);
			contentValues.put(COLUMN_INFORMATION_ID, informationID);
			contentValues.put(COLUMN_TYPE, information.getClass().getName());
			contentValues.put(COLUMN_DATE, System.currentTimeMillis());
			contentValues.put(COLUMN_SIZE, information.size());
			database.insert(TABLE_INFORMATIONS, contentValues);
		}
		// The cache holds the caller's own object, so later obtain calls return that same instance
		// while it is still reachable.
		weakHashMap.put(name, new SoftReference<Storable>(information));
	}
	
	/**
	 * Store an array of information in the {@link Storage} with the specified name. If an
	 * information with the same is already inside, then it will replace it.
	 * <p>
	 * Remove the information if the storage is full, this place reserve to store
	 * this information will depend on what is specified in
	 * {@link LimitType#LIMIT_NUMBER} and {@link LimitType#LIMIT_SIZE} limitation.
	 * 
	 * @param name
	 *            The name of the array. If two array has the same
	 *            name inside this {@link Storage}, the second one will replace
	 *            the first one
	 * @param array
	 *            The array to store in this {@link Storage}
	 */
	public void storeArray(String name, Storable...array) {
		StorableArray storableArray = new StorableArray();
		// The caller's array is used as it is, without a copy.
		storableArray.array = array;
		store(name, storableArray);
	}
	
	private <STORABLE extends Storable> void checkSizeReach(long oldSize, long requiredSize, STORABLE information, long informationIDdontDelete) {
		int[] rowIDToDelete = null;
		long[] informationIDToDelete = null;
		String[] typeToDelete = null;
		int idxInsert = 0;
		// Projected total = current + new - replaced. Example: 4000 + 300 - 100 = 4200, which
		// exceeds 4096 and starts eviction.
		if((actualLimit + requiredSize - oldSize) > limitValue) {
			/* Start removing data from the database until we are short enough */
			Cursor cursor = database.select(TABLE_INFORMATIONS, COLUMNS_SELECT_LIMIT, null, COLUMN_DATE + " ASC");
			if(cursor != null) {
				int start = cursor.getCount();
				rowIDToDelete = new int[start];
				informationIDToDelete = new long[start];
				typeToDelete = new String[start];
				// Rows are visited oldest Date first. start drops with each eviction and stops at
				// 1, so at most count - 1 entries are removed, and the loop ends once the
				// projection fits.
				while(cursor.moveToNext() && start > 1 && ((actualLimit + requiredSize - oldSize) > limitValue)) {
					int informationID = cursor.getInt(ID_SELECT_LIMIT_INFORMATION_ID);
					// The entry being replaced (its id and type) is never evicted; its old size is
					// already handled through oldSize.
					if(informationID != informationIDdontDelete || !information.getClass().getName().equals(cursor.getString(ID_SELECT_LIMIT_TYPE))) {
						rowIDToDelete[idxInsert] = cursor.getInt(ID_SELECT_LIMIT_ROW_ID);
						typeToDelete[idxInsert] = cursor.getString(ID_SELECT_LIMIT_TYPE);
						informationIDToDelete[idxInsert++] = informationID;
						weakHashMap.remove(cursor.getString(ID_SELECT_LIMIT_NAME));
						start--;
						actualLimit -= cursor.getLong(ID_SELECT_LIMIT_SIZE);
					}
				}
				cursor.close();
			}
		}
		
		if(idxInsert > 0) {
			StringBuilder stringBuilder = new StringBuilder("ixnevex_row_id");
			stringBuilder.append(" IN (");
			stringBuilder.append(rowIDToDelete[0]);
			for(int i = 1; i < idxInsert; i++) {
				stringBuilder.append(", ");
				stringBuilder.append(rowIDToDelete[i]);
			}
			stringBuilder.append(')');
			
			database.delete(TABLE_INFORMATIONS, stringBuilder.toString());
			for(int i = 0; i < idxInsert; i++) {
				deleteInformation(typeToDelete[i], informationIDToDelete[i]);
			}
		}
		
		// The change is applied after eviction, so the counter can still exceed the limit if
		// eviction could not free enough.
		actualLimit += requiredSize - oldSize;
	}
	
	private <STORABLE extends Storable> void checkNumberReach(STORABLE information) {
		// Only the single oldest entry is evicted per call, which is enough because each store
		// adds at most one entry.
		if(actualLimit >= limitValue) {			
			/* Remove the oldest data from the database */
			Cursor cursor = database.select(TABLE_INFORMATIONS, COLUMNS_SELECT_LIMIT, null, COLUMN_DATE + " ASC");
			if(cursor != null) {
				int idToDelete = -1;
				int informationIDToDelete = -1;
				String typeToDelete = null;
				String nameToDelete = null;
				if(cursor.moveToFirst()) {
					idToDelete = cursor.getInt(ID_SELECT_LIMIT_ROW_ID);
					informationIDToDelete = cursor.getInt(ID_SELECT_LIMIT_INFORMATION_ID);
					typeToDelete = cursor.getString(ID_SELECT_LIMIT_TYPE);
					nameToDelete = cursor.getString(ID_SELECT_LIMIT_NAME);
				}
				cursor.close();
				
				// Guards against a cursor with no rows, where both ids stay -1.
				if(idToDelete >= 0 && informationIDToDelete >= 0) {
					database.delete(TABLE_INFORMATIONS, "ixnevex_row_id=\"" + idToDelete + '"');
					deleteInformation(typeToDelete, informationIDToDelete);
					weakHashMap.remove(nameToDelete);
					actualLimit--;
				}
			}
		}
	}
	
	// An evicted entry's data is deleted by its own class, whatever the class being stored
	private void deleteInformation(String type, long informationID) {
		try {
			((Storable)Class.forName(type).newInstance()).delete(database, informationID);
		} catch (Exception e) {
			/* ignore */
		}
	}
	
	/**
	 * Return an array of Storable with the information associated to the specified name. It will be unable
	 * to cast the Storable to anything else than Storable<br>
	 * If none is associated or if the previous associated information was already deleted, this function will return null.
	 * 
	 * @param name The name of the information
	 * @return All the Storable saved previously in the storage in an array
	 */	
	public Storable[] obtainArray(String name) {
		// Try to get value in the weak hash map, else get the information from the storage
		StorableArray storableArray = obtain(name);
		
		// name must refer to an entry stored as an array, otherwise the cast inside obtain throws
		// ClassCastException. The returned array is the cached one, not a copy.
		return storableArray == null ? null : storableArray.array; 
	}
	
	/**
	 * Return an array of the specified Storable class with the information associated to the specified name.<br>
	 * If none is associated or if the previous associated information was already deleted,
	 * this function will return null.
	 * 
	 * @param name The name of the information
	 * @param clazz the type of the {@link Storable} to obtain
	 * @return All the Storable saved previously in the storage in an array
	 */
	@SuppressWarnings("unchecked")
	public <STORABLE extends Storable> STORABLE[] obtainArray(String name, Class<STORABLE> clazz) {
		StorableArray storableArray = obtain(name);
		if(storableArray == null) {
			return null;
		}

		int size = storableArray.array.length;
		// This is a new typed array holding the same element objects. arraycopy throws
		// ArrayStoreException if any element is not a clazz.
		STORABLE[] array = (STORABLE[])Array.newInstance(clazz, size);
		System.arraycopy(storableArray.array, 0, array, 0, size);
		
		return array;
	}

	/**
	 * Obtain an {@link Storable} from {@link Storage}. If the {@link Storable}
	 * is already create, and is a reference to the one in {@link Storage}, you
	 * can drop the new one you get; they are the same. We ensure it, with a
	 * map of {@link SoftReference}. If none is associated or if the previous associated
	 * {@link Storable} was already delete, this function will return
	 * <code>null</code>.
	 * 
	 * @param name
	 *            The name of the {@link Storable}
	 * @return The {@link Storable} identified by <code>name</code>, or
	 *         <code>null</code>
	 */
	@SuppressWarnings("unchecked")
	public <STORABLE extends Storable> STORABLE obtain(String name) {
		STORABLE information = null;
		
		// Try to get value in the weak hash map, else get the information from the storage
		SoftReference<STORABLE> softRefInformation = (SoftReference<STORABLE>)weakHashMap.get(name);
		if(softRefInformation != null) {
			information = softRefInformation.get();
		}
		
		if(information == null) {
			Cursor cursor = database.select(TABLE_INFORMATIONS, COLUMNS_SELECT_INFORMATION, whereName(name));
			if(cursor != null) {
				// Only a single matching row is loaded. A class that cannot be instantiated is
				// swallowed, and null is returned.
				if(cursor.getCount() == 1 && cursor.moveToFirst()) {
					int id = cursor.getInt(ID_SELECT_INFORMATION_ID);
					String type = cursor.getString(ID_SELECT_INFORMATION_TYPE);
					
					try {
						information = (STORABLE)Class.forName(type).newInstance();
						information.load(database, id);
					} catch (Exception e) {
						/* ignore */
					}
				}
				cursor.close();
			}
			
			if(information != null) {
				weakHashMap.put(name, new SoftReference<STORABLE>(information));
			}
		}

		// Every successful obtain refreshes Date, so eviction removes the least recently used
		// entries first.
		if(information != null) {
			ContentValues contentValues = new ContentValues();
			contentValues.put(COLUMN_DATE, System.currentTimeMillis());
			database.update(TABLE_INFORMATIONS, contentValues, whereName(name), null);
		}
		
		return information;
	}
	
}
