/*
 * Each test writes Notes through a storage class on the Robolectric application, often closes and
 * reopens it under the same name, and checks what survived. setUp clears the static database
 * handles by reflection, so every test starts from empty databases. Note is the Storable being
 * stored: a one-column table written and read by row id, whose size is its text length, which is
 * what the size limits measure. Thread.sleep calls space successive stores or reads apart in time,
 * so each use comes after the one before it.
 */
package com.ixnevex.android.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.database.Database;
import com.ixnevex.android.framework.utilities.cache.Historic;
import com.ixnevex.android.framework.utilities.cache.ObjectCache;
import com.ixnevex.android.framework.utilities.cache.Storable;
import com.ixnevex.android.framework.utilities.cache.Storage;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The storage classes: Storage (with StorableArray) keeps named Storables in a database across a
 * reopen and evicts the least recently used past its limit; a table rebuilt for a new schema keeps
 * its rows and their ids; Historic (with InfoHistoricStorage) keeps its elements and next index
 * across a reopen; ObjectCache keeps blobs by id.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	/**
	 * The current test's application, taken in setUp.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// These are per process; each test has a fresh application and empty databases.
		reset(Database.class, "metadatabase", null);
		reset(ObjectCache.class, "fDatabaseHelper", null);
		reset(ObjectCache.class, "fDatabase", null);
	}

	@Test
	public void storageKeepsEntriesAndArraysAcrossReopen() {
		Storage storage = Storage.createNoLimitStorage(context, "notes");
		storage.storeArray("pair", new Note("a"), new Note("b"));
		// A key holding a quote is stored and read back intact, and the second store under the
		// same key replaces the first.
		storage.store("o'one", new Note("first"));
		storage.store("o'one", new Note("first, again"));
		storage.closeStorage();

		Storage reopened = Storage.createNoLimitStorage(context, "notes");
		assertEquals("first, again", reopened.<Note>obtain("o'one").text);
		// The element class is needed to rebuild the array's Notes.
		Note[] pair = reopened.obtainArray("pair", Note.class);
		assertEquals("a", pair[0].text);
		assertEquals("b", pair[1].text);
		// An unknown key gives null.
		assertNull(reopened.obtain("none"));
	}

	@Test
	public void limitNumberStorageEvictsTheLeastRecentlyUsedWhateverItsType() throws Exception {
		// A limit below 12 counts as 12. The array (its own id 1) goes, not note n0 (also id 1).
		Storage storage = Storage.createLimitNumberStorage(context, "lru", 3);
		storage.store("n0", new Note("note 0"));
		storage.storeArray("n1", new Note("a"), new Note("b"));
		// Notes n2 to n11, with n0 and the array n1, make 12 entries, the limit.
		for (int i = 2; i < 12; i++) {
			Thread.sleep(2);
			storage.store("n" + i, new Note("note " + i));
		}
		// Reading n0 makes it recently used, so the thirteenth store, n12, evicts n1, the next
		// oldest.
		storage.obtain("n0");
		Thread.sleep(2);
		storage.store("n12", new Note("note 12"));
		storage.closeStorage();

		Storage reopened = Storage.createLimitNumberStorage(context, "lru", 3);
		assertEquals("note 0", reopened.<Note>obtain("n0").text);
		assertNull(reopened.obtain("n1"));
		assertEquals("note 12", reopened.<Note>obtain("n12").text);
	}

	@Test
	public void limitSizeStorageEvictsOldestWhateverItsTypeButNotTheEntryBeingReplaced() throws Exception {
		// Limits below 4096 bytes count as 4096; each note's size is its length.
		Storage storage = Storage.createLimitSizeStorage(context, "sized", 100);
		// a and b come to 2000 + 2000 = 4000 bytes, under 4096, so nothing is evicted yet.
		storage.store("a", new Note(text(2000)));
		Thread.sleep(2);
		storage.storeArray("b", new Note(text(2000)));
		Thread.sleep(2);
		// 4000 - 2000 + 2100 passes 4096: the oldest entry, a, is the one replaced, so the array b
		// goes (its own id is 1, as is a's).
		storage.store("a", new Note(text(2100)));
		storage.closeStorage();

		Storage reopened = Storage.createLimitSizeStorage(context, "sized", 100);
		// a keeps its new 2100-character text after the reopen.
		assertEquals(2100, reopened.<Note>obtain("a").text.length());
		assertNull(reopened.obtain("b"));
	}

	@Test
	public void historicsKeepTheirElementsAndNextIndexAcrossReopenAndAClear() {
		// Two historics, one with a space in its name, are kept apart by name.
		for (String name : new String[] { "chat", "other chat" }) {
			Historic<Note> historic = new Historic<Note>(context, name, 10);
			historic.addToHistoric(new Note("hello"));
			historic.addToHistoric(new Note("how are you"));
			historic.closeHistoric();
		}

		for (String name : new String[] { "chat", "other chat" }) {
			Historic<Note> reopened = new Historic<Note>(context, name, 10);
			reopened.addToHistoric(new Note("fine"));
			// Passing null gets a new list; later calls pass that list back in.
			ArrayList<Note> shown = reopened.obtainHistoric(null, Note.class);
			// "fine" follows the two earlier elements, so the next index was kept across the
			// reopen.
			assertEquals("[hello, how are you, fine]", shown.toString());
			reopened.addToHistoric(new Note(text(3000)));
			reopened.clearHistoric(Note.class);
			assertTrue(reopened.obtainHistoric(shown, Note.class).isEmpty());
			// What was cleared no longer counts against the 4096 bytes.
			reopened.addToHistoric(new Note("again"));
			reopened.addToHistoric(new Note(text(2000)));
			// Had the cleared 3000 characters still counted, 5 + 2000 + 3000 would pass 4096 and
			// push "again" out.
			assertEquals("again", reopened.obtainHistoric(shown, Note.class).get(0).text);
		}
	}

	@Test
	public void objectCacheKeepsObjectsByIdAndEvictsOldestUnflagged() throws Exception {
		// Opens the cache named avatars for alice, with a limit of 2 rows.
		ObjectCache cache = ObjectCache.OpenOrCreateCache(context, "avatars", "alice", 2);
		// true flags the row, and a flagged row is not evicted.
		assertTrue(cache.AddObject("pinned", "kept", true));
		Thread.sleep(2);
		assertTrue(cache.AddObject("x", "first", false));
		// Adding under an existing id replaces its value.
		assertTrue(cache.AddObject("x", "second", false));
		assertEquals("second", cache.GetAsString("x"));
		Thread.sleep(2);
		// The limit is 2: adding y evicts x, the oldest row not flagged.
		assertTrue(cache.AddObject("y", "why", false));
		assertNull(cache.GetAsString("x"));
		assertEquals("kept", cache.GetAsString("pinned"));
		assertEquals("why", cache.GetAsStringAndUpdate("y"));
		// RemoveObject returns true when a row was removed.
		assertTrue(cache.RemoveObject("y"));
		assertNull(cache.GetAsBytes("y"));
	}

	@Test
	public void aTableRebuiltForANewSchemaKeepsItsRowIdsAndBlobs() {
		Database database = new Database(context, "blobs");
		ColumnDescription data = new ColumnDescription("data", ColumnDescription.TYPE_BLOB);
		// The table gets Database's own row id column besides data; the reads below rely on it.
		database.createTable("t", data);
		ContentValues values = new ContentValues();
		values.put("data", new byte[] { 9 });
		database.insert("t", values);
		values.put("data", new byte[] { 1, 2, 3 });
		long kept = database.insert("t", values);
		// Deleting the first row leaves a gap before kept, so its id must come through the rebuild
		// unchanged, not renumbered.
		database.delete("t", Database.IXNEVEX_ROW_ID + "=1");
		// Calling createTable again with an added column rebuilds t for the new schema.
		database.createTable("t", data, new ColumnDescription("name", ColumnDescription.TYPE_STRING));
		Cursor cursor = database.select("t");
		assertTrue(cursor.moveToFirst());
		assertEquals(kept, cursor.getLong(cursor.getColumnIndex(Database.IXNEVEX_ROW_ID)));
		assertArrayEquals(new byte[] { 1, 2, 3 }, cursor.getBlob(cursor.getColumnIndex("data")));
		cursor.close();
	}

	private static String text(int length) {
		// Builds a string of length 'x' characters.
		return new String(new char[length]).replace('\0', 'x');
	}

	/**
	 * Sets a static field; field.set on a static field ignores its first argument.
	 */
	private static void reset(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A text kept in its own table; its size is its length. */
	public static class Note extends Storable {
		static final String TABLE = "StorageTest$Note";
		String text;

		public Note() {
		}

		Note(String text) {
			this.text = text;
		}

		@Override
		protected void createTable(Database database) {
			database.createTable(TABLE, new ColumnDescription("text", ColumnDescription.TYPE_STRING));
		}

		@Override
		protected long size() {
			// Used by the size limits: a 2000-character note counts as 2000.
			return text.length();
		}

		@Override
		protected long store(Database database) {
			ContentValues values = new ContentValues();
			values.put("text", text);
			// Returns the new row's id, which update, load and delete later receive.
			return database.insert(TABLE, values);
		}

		@Override
		protected void update(Database database, long rowID) {
			ContentValues values = new ContentValues();
			values.put("text", text);
			database.update(TABLE, values, "ixnevex_row_id=" + rowID, null);
		}

		@Override
		protected void load(Database database, long rowID) {
			Cursor cursor = database.select(TABLE, new String[] { "text" }, "ixnevex_row_id=" + rowID);
			// A missing row leaves text as it was.
			if (cursor.moveToFirst()) {
				text = cursor.getString(0);
			}
			cursor.close();
		}

		@Override
		protected void delete(Database database, long... rowIDs) {
			// One delete per id; an empty array deletes nothing.
			for (long rowID : rowIDs) {
				database.delete(TABLE, "ixnevex_row_id=" + rowID);
			}
		}

		@Override
		public String toString() {
			// Lists of Notes print as their texts, which the historic assertion compares.
			return text;
		}
	}
}
