package com.ixnevex.android.framework.utilities.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Formatter;

/**
 * Each instance is one table named owner_cachename in a single shared database. Rows are found by
 * a unique string id. The timestamp drives eviction of the oldest row, and Long.MAX_VALUE marks a
 * row that is never evicted.
 */
public class ObjectCache
{
  /*
   * Database name
   */
  private static final String IXNEVEX_DATABASE = "IxnevexDatabase";

  /*
   * Primary key column
   */
  private static final String FIELD_K = "key";
  /*
   * Object identifier column
   */
  private static final String FIELD_ID = "id";
  /*
   * Timestamp column
   */
  private static final String FIELD_TIMESTAMP = "timestamp";
  /*
   * Data column
   */
  private static final String FIELD_DATA = "data";

  /*
   * Index Creation Instruction
   */
  private static final String SQL_CREATEINDEXID = "CREATE INDEX IF NOT EXISTS idindex ON %s(%s ASC);";
  /**
   * These indexes back the lookups by id and the oldest-timestamp query.
   */
  private static final String SQL_CREATEINDEXTS = "CREATE INDEX IF NOT EXISTS timestampindex ON %s(%s ASC);";

  /*
   * Select the older non persistent item
   */
  private static final String SQL_SELECTOLDER = "SELECT * FROM %s WHERE %s<%s ORDER BY timestamp ASC LIMIT 1;";

  /*
   * Select Query with User ID
   */
  // attention, le content de l'id est une chaîne de charactère
  private static final String SQL_SELECTUSERID = "SELECT * FROM %s WHERE %s=?;";

  /*
   * Opens or creates a cache table
   */
  public static ObjectCache OpenOrCreateCache(Context context, String cachename, String owner, int limit)
  {
    boolean ok = true;

    // The helper and database are static and shared by every cache. They are created from the
    // context of the first call only.
    if (fDatabaseHelper == null) {
      fDatabaseHelper = new Helper(context, IXNEVEX_DATABASE);
    }
    if (fDatabase == null) {
      fDatabase = fDatabaseHelper.getWritableDatabase();
      // The whole shared database is capped at 10 MiB (10 * 1024 * 1024 bytes). Inserts beyond
      // that raise SQLiteFullException, which AddObject handles by evicting.
      fDatabase.setMaximumSize(IxnevexDatabaseMaxSize);
    }

    StringBuilder TableName = new StringBuilder();
    Formatter SQLBuilder = new Formatter(TableName);
    // A null cachename gives the table name "owner_".
    SQLBuilder.format("%s_%s", owner, cachename == null ? "" : cachename);

    ok = ok && fDatabase != null;
    return new ObjectCache(TableName.toString(), limit, ok);
  }

  /*
   * Object Cache Constructor
   */
  private ObjectCache(String name, int limit, boolean active)
  {
    fTableName = name;
    fActive = active;
    fRowLimit = limit;
    // The constructor drops any existing table with this name. Opening a cache therefore always
    // starts it empty.
    if (active) {
      // Nettoie la table
      fDatabase.execSQL("DROP TABLE IF EXISTS " + name);

      // Recréé la table
      StringBuilder SQL = new StringBuilder();
      Formatter SQLBuilder = new Formatter(SQL);
      // The column order is key, id, timestamp, data. GetAsBytes reads data at index 3, and Update
      // reads id at 1 and timestamp at 2.
      SQLBuilder.format(SQL_CREATETABLE,
                        name, FIELD_K, FIELD_ID, FIELD_TIMESTAMP, FIELD_DATA);
      fDatabase.execSQL(SQL.toString());

      SQL.setLength(0);
      SQLBuilder.format(SQL_CREATEINDEXID,
                        name, FIELD_ID);
      fDatabase.execSQL(SQL.toString());

      SQL.setLength(0);
      SQLBuilder.format(SQL_CREATEINDEXTS,
                        name, FIELD_TIMESTAMP);

      fDatabase.execSQL(SQL.toString());
    }
  }

  /*
   * Remove the older entry from table
   */
  private boolean RemoveOlderRow()
  {
    StringBuilder SQL = new StringBuilder();
    Formatter SQLBuilder = new Formatter(SQL);

    //Récuperation de l'ID unique de la ligne à effacer
    SQLBuilder.format(SQL_SELECTOLDER,
                      fTableName, FIELD_TIMESTAMP, Long.MAX_VALUE);
    // The filter timestamp < Long.MAX_VALUE excludes flagged rows, so only the oldest unflagged
    // row is chosen.
    Cursor C = fDatabase.rawQuery(SQL.toString(), null);

    if (!C.moveToFirst()) {
      C.close();
      return(false);
    }
    String KeyID = C.getString(0);
    C.close();
    int Result = fDatabase.delete(fTableName, FIELD_K + "=?", new String [] {KeyID});

    return(Result != 0);
  }

  /*
   * String Version of AddObject
   */
  public boolean AddObject(String in_ObjectIdentifier, String in_ObjectData, boolean in_LRUFlagged)
  {
    // The bytes use the platform default charset, the same one GetAsString decodes with.
    return(AddObject(in_ObjectIdentifier, in_ObjectData.getBytes(), in_LRUFlagged));
  }

  /*
   * ByteBuffer Version of AddObject
   */
  public boolean AddObject(String in_ObjectIdentifier, ByteBuffer in_ObjectData, boolean in_LRUFlagged)
  {
    // array() returns the whole backing array, ignoring position and limit.
    return(AddObject(in_ObjectIdentifier, in_ObjectData.array(), in_LRUFlagged));
  }
  
  /*
   * Adds or replaces an object; a flagged object is stored with a maximal timestamp
   * and is never removed as the older row
   */
  public boolean AddObject(String in_ObjectIdentifier, byte [] in_ObjectData, boolean in_LRUFlagged)
  {
    if (fActive) {
      boolean Retry = true;

      // On SQLiteFullException, one old row is removed and the attempt repeats. The loop stops
      // once nothing can be removed.
      while (Retry) {
        try {
          Retry = false;

          //Vérification si l'objet existe ?
          Cursor Result = fDatabase.query(fTableName, new String [] {FIELD_K, FIELD_ID}, FIELD_ID + "=?", new String [] {in_ObjectIdentifier}, null, null, null);
          if (Result.getCount() == 0) {
            Result.close();
            // Nouvel élément, vérifie la taille de la table avant d'inserer
            if (fRowLimit > 0) {
              StringBuilder SQL = new StringBuilder();
              Formatter SQLBuilder = new Formatter(SQL);
              SQLBuilder.format("SELECT count(*) FROM %s",
                                fTableName);
              Cursor Counter = fDatabase.rawQuery(SQL.toString(), null);
              Counter.moveToFirst();
              int Count = Counter.getInt(0);
              Counter.close();
              // Rows are evicted until the count is below the limit, so the insert leaves at most
              // fRowLimit rows. A limit of 0 or less means no eviction.
              while (Count >= fRowLimit) {
                RemoveOlderRow();
                Count--;
              }
            }

            //Element inexistant : On stocke l'élément et on sort
            ContentValues Content = new ContentValues();
            Content.clear();
            Content.put(FIELD_ID, in_ObjectIdentifier);
            // A flagged row gets Long.MAX_VALUE, so it is never evicted and Update leaves it
            // alone.
            Content.put(FIELD_TIMESTAMP, in_LRUFlagged ? Long.MAX_VALUE : new Date().getTime());
            Content.put(FIELD_DATA, in_ObjectData);

            long Key = fDatabase.insert(fTableName, null, Content);
            // Key = -1 si pb d'insertion
            return(Key >= 0);
          } else {
            //Element existant : on le remplace
            Result.moveToFirst();
            String Key = Result.getString(0); // la clé à utiliser
            Result.close();

            ContentValues Content = new ContentValues();
            Content.clear();
            // Replacing a row resets its timestamp to now, even if it was flagged. The row then
            // becomes evictable.
            Content.put(FIELD_TIMESTAMP, new Date().getTime());
            Content.put(FIELD_DATA, in_ObjectData);
            int Updated = fDatabase.update(fTableName, Content, FIELD_K + "=?", new String [] {Key});

            // Updated = 0 si pb de mise à jour.
            return(Updated >= 0);
          }

        } catch (SQLiteFullException SQLE) {
          // Quoi qu'il en soit, on essaie d'effacer une vieille ligne et de retenter l'update
          if (RemoveOlderRow()) {
            Retry = true;
          } else {
            return(false);
          }
        } catch (SQLiteException SQLE) {
          // On attrape la SQL exception pour ne pas sortir la cas où la database serait saturée ou corrompue.
          // (Ne devrait pas arriver !)
          Log.e("TAG", SQLE.toString());
          // Other SQLite errors are logged. Retry stays false, so the method returns false.
          SQLE.printStackTrace();
        }
      }
    }

    return(false);
  }

  /*
   * Retrieves the object as a String
   */
  public String GetAsString(String in_ObjectIdentifier)
  {
    byte [] Raw = GetAsBytes(in_ObjectIdentifier);
    return(Raw == null ? null : new String(Raw));
  }

  /*
   * Updates the object timestamp, then retrieves it as a String
   */
  public String GetAsStringAndUpdate(String in_ObjectIdentifier)
  {
    // Update returns false for flagged rows, so this gives null for them even when they exist.
    return(!Update(in_ObjectIdentifier) ? null : GetAsString(in_ObjectIdentifier));
  }

  /*
   * Retrieves the object as a ByteBuffer
   */
  public ByteBuffer GetAsByteBuffer(String in_ObjectIdentifier)
  {
    // Récupération de la donnée par son index
    byte [] Raw = GetAsBytes(in_ObjectIdentifier);
    return(Raw == null ? null : ByteBuffer.wrap(Raw));
  }

  /*
   * Updates the object timestamp, then retrieves it as a ByteBuffer
   */
  public ByteBuffer GetAsByteBufferAndUpdate(String in_ObjectIdentifier)
  {
    return(!Update(in_ObjectIdentifier) ? null : GetAsByteBuffer(in_ObjectIdentifier));
  }

  /*
   * Retrieves the object based on its identifier
   */
  public byte [] GetAsBytes(String in_ObjectIdentifier)
  {
    byte [] Result = null;

    if (fActive) {
      StringBuilder SQL = new StringBuilder();
      Formatter SQLBuilder = new Formatter(SQL);

      //Récuperation de l'ID unique
      SQLBuilder.format(SQL_SELECTUSERID,
                        fTableName, FIELD_ID);
      Cursor C = fDatabase.rawQuery(SQL.toString(), new String [] {String.valueOf(in_ObjectIdentifier)});

      if (C.getCount() != 0) {
        C.moveToFirst();
        // Index 3 is the data column in the table's column order.
        Result = C.getBlob(3);
      }
      C.close();
    }

    return(Result);
  }

  /*
   * Updates the object timestamp, then retrieves it
   */
  public byte [] GetAsBytesAndUpdate(String in_ObjectIdentifier)
  {
    return(!Update(in_ObjectIdentifier) ? null : GetAsBytes(in_ObjectIdentifier));
  }

  /*
   * Updates an object LRU Flag to current date
   * Returns false if the object doesn't exist or is persistent
   */
  public boolean Update(String in_ObjectIdentifier)
  {
    if (fActive) {
      StringBuilder SQL = new StringBuilder();
      Formatter SQLBuilder = new Formatter(SQL);

      //Récuperation de l'ID unique de la ligne
      SQLBuilder.format(SQL_SELECTUSERID,
                        fTableName, FIELD_ID);
      Cursor C = fDatabase.rawQuery(SQL.toString(), new String [] {String.valueOf(in_ObjectIdentifier)});

      if (C.getCount() != 0) {
        // Si l'objet existe, on récupére son index
        C.moveToFirst();

        // Flagged rows keep Long.MAX_VALUE and are reported as not updated.
        if (C.getLong(2) != Long.MAX_VALUE) {
          // Si le LRU n'est pas positionné à MAX_VALUE, alors on le met à jour
          // L'index 2 est celui de la colonne timestamp
          ContentValues Content = new ContentValues();
          Content.put(FIELD_TIMESTAMP, new Date().getTime());
          fDatabase.update(fTableName, Content, FIELD_ID + "=?", new String [] {C.getString(1)});
            // L'index 1 est celui de la colonne ID
          C.close();
          return(true);
        }
      }
      C.close();
    }

    return(false);
  }

  /*
   * Remove an object based on its identifier
   */
  public boolean RemoveObject(String in_ObjectIdentifier)
  {
    if (fActive) {
      int Result = fDatabase.delete(fTableName, FIELD_ID + "=?", new String [] {in_ObjectIdentifier});
      return(Result != 0);
    } else {
      return(false);
    }
  }

  /*
   * Clears the table
   */
  public void Clear()
  {
    if (fActive) {
      // This removes all rows but keeps the table and its indexes.
      fDatabase.delete(fTableName, null, null);
    }
  }

//fields

  /*
   * Maximum number of rows, no limit if <= 0
   */
  private int fRowLimit;

  /*
   * Table name
   */
  private String fTableName;

  /*
   * Shared database helper
   */
  private static Helper fDatabaseHelper = null;

  /*
   * Shared database
   */
  private static SQLiteDatabase fDatabase = null;

  /*
   * Whether the database is available
   */
  private boolean fActive;

  /*
   * Database open helper
   */
  private static final class Helper extends SQLiteOpenHelper
  {
    public Helper(Context context, String name)
    {
      // The version is fixed at 1 and the callbacks are empty. Cache tables are created by the
      // ObjectCache constructor, not by the helper.
      super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    @Override
    public void onOpen(SQLiteDatabase db)
    {
    }
  }

  /*
   * Table creation instruction
   */
  private static final String SQL_CREATETABLE = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT NOT NULL UNIQUE, %s INTEGER NOT NULL, %s BLOB NOT NULL);";

  /*
   * Fixed Database Maximum Size
   */
  private static final int IxnevexDatabaseMaxSize = 10 * 1024 * 1024;
}
