/*
 * One test takes a single contact through PIMAccess's whole life: it saves the contact with a name
 * and one row of each data kind, lists it, reads kinds back selectively with fillPIMContact,
 * updates and then deletes a phone, and finally deletes the contact. Along the way it checks what
 * the registered listener hears. ContactsStandIn, registered under the contacts authority in
 * setUp, answers the resolver from an in-memory SQLite database whose tables and views give the
 * columns PIMAccess reads. The phones helper reads numbers back through a new PIMContact, so the
 * check never sees the caller's objects.
 */
package com.ixnevex.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.ixnevex.android.framework.pim.DataEmail;
import com.ixnevex.android.framework.pim.DataOrganization;
import com.ixnevex.android.framework.pim.DataPhone;
import com.ixnevex.android.framework.pim.DataStructuredPostal;
import com.ixnevex.android.framework.pim.PIMAccess;
import com.ixnevex.android.framework.pim.PIMContact;
import com.ixnevex.android.framework.pim.PimContactListListener;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PIMAccess saves, lists, reads, updates and deletes a phone contact through ContactsContract,
 * against a small stand-in contacts provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PIMAccessTest {
	/**
	 * The current test's application, taken in setUp.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		// PIMAccess is a process singleton holding the resolver of the first caller; each test
		// has its own application, so the singleton starts afresh.
		Field instance = PIMAccess.class.getDeclaredField("PIMACCESS");
		instance.setAccessible(true);
		instance.set(null, null);
		context = RuntimeEnvironment.getApplication();
		// Every ContactsContract URI the resolver sees from here on reaches ContactsStandIn.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void savesListsReadsByKindUpdatesAndDeletesAContact() {
		// The resolver is passed as a method reference on the context, not as a resolver object.
		PIMAccess pim = PIMAccess.getInstance(context::getContentResolver);
		final List<String> heard = new ArrayList<String>();
		pim.registerListener(new PimContactListListener() {
			// Additions are reported by raw contact id and removals by display name, so the
			// assertions below compare against those.
			public void pimContactListAddedIntoList(PIMContact c) { heard.add("added " + c.getRawContactID()); }
			public void pimContactListRemovedFromList(PIMContact c) { heard.add("removed " + c.getDisplayName()); }
			public void pimContactListUpdateDisplayName() { }
		});

		PIMContact contact = new PIMContact();
		// The first argument is the family name and the second the given name, as the getGivenName
		// and getFamilyName reads below show.
		contact.getDataName().initializeData("Smith", "Ann", "", "", "", "", "", "");
		DataPhone phone = new DataPhone();
		// Arguments are the number, a ContactsContract type constant and a null label.
		phone.initializeData("555-0100", Phone.TYPE_MOBILE, null);
		contact.addDataPhone(phone);
		DataEmail email = new DataEmail();
		email.initializeData("ann@example.com", Email.TYPE_WORK, null);
		contact.addDataEmail(email);
		DataOrganization organization = new DataOrganization();
		organization.initializeData("Acme", Organization.TYPE_WORK, null, "Engineer", "", "", "", "", "");
		contact.addDataOrganization(organization);
		DataStructuredPostal postal = new DataStructuredPostal();
		postal.initializeData("1 Main St", StructuredPostal.TYPE_HOME, null, "1 Main St", "", "", "Springfield", "", "12345", "US");
		contact.addDataStructuredPostal(postal);
		// A successful save returns true and gives the contact a raw contact id, which the
		// listener has already reported.
		assertTrue(pim.saveContact(contact));
		assertEquals("[added " + contact.getRawContactID() + "]", heard.toString());

		// The first call fills the list; the second must return it without adding the contact
		// again.
		pim.getContactList();
		IxnevexListModel<PIMContact> list = pim.getContactList();
		assertEquals(1, list.getSize()); // listed once, however often it is asked for
		PIMContact read = list.getElement(list.getSize() - 1);
		// The display name comes from data1 of the name row, which ContactsStandIn.insert builds
		// as "Ann" + " " + "Smith".
		assertEquals("Ann Smith", read.getDisplayName());
		assertEquals(contact.getRawContactID(), read.getRawContactID());

		// Only the kinds asked for are read, whatever else the contact holds.
		pim.fillPIMContact(read, PIMAccess.DATA_PHONE);
		assertEquals(1, read.getArrayDataPhone().size());
		assertEquals("555-0100", read.getArrayDataPhone().get(0).getNumber());
		// DataPhone gives the type a readable name, "Mobile" for TYPE_MOBILE.
		assertEquals("Mobile", read.getArrayDataPhone().get(0).getTypeName());
		assertTrue(read.getArrayDataEmail().isEmpty());
		// Several kinds can be asked for in one call.
		pim.fillPIMContact(read, PIMAccess.DATA_EMAIL, PIMAccess.DATA_ORGANIZATION);
		assertEquals("ann@example.com", read.getArrayDataEmail().get(0).getEmail());
		DataOrganization job = read.getArrayDataOrganization().get(0);
		// The organization keeps its numeric type as well as the type's name.
		assertEquals("Acme, " + Organization.TYPE_WORK + ", Work, Engineer", job.getCompany() + ", " + job.getType() + ", " + job.getTypeName() + ", " + job.getTitle());
		pim.fillPIMContact(read, PIMAccess.DATA_POSTAL, PIMAccess.DATA_NAME);
		assertEquals("Springfield 12345", read.getArrayDataStructuredPostal().get(0).getCity() + " " + read.getArrayDataStructuredPostal().get(0).getPostCode());
		assertEquals("Ann Smith", read.getDataName().getGivenName() + " " + read.getDataName().getFamilyName());

		// A phone read back is updated, then deleted, in its own row.
		read.getArrayDataPhone().get(0).setNumber("555-0199");
		// Saving again updates the existing data row through the provider's update, not by
		// inserting a new row.
		assertTrue(pim.saveContact(read));
		assertEquals("[555-0199]", phones(pim, read).toString());
		// delete() only marks the phone; the next saveContact removes its row.
		read.getArrayDataPhone().get(0).delete();
		assertTrue(pim.saveContact(read));
		assertEquals("[]", phones(pim, read).toString());

		// The contact goes from the provider and from the list model handed out earlier, which the
		// listener's removal message and list.isEmpty both show.
		assertTrue(pim.deleteContact(read));
		assertEquals("removed Ann Smith", heard.get(1));
		assertTrue(list.isEmpty());
		// The Contacts URI reads the contacts view, which holds one row per raw contact left.
		Cursor left = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		assertEquals(0, left.getCount());
		left.close();
		// A contact whose lookup no longer resolves is not deleted again, and no listener hears it.
		assertFalse(pim.deleteContact(read));
		assertEquals(2, heard.size());
	}

	/** The numbers PIMAccess reads back for the contact's raw contact. */
	private static List<String> phones(PIMAccess pim, PIMContact contact) {
		// The raw contact id alone is enough for fillPIMContact to find the phone rows.
		PIMContact fresh = new PIMContact();
		fresh.setRawContactID(contact.getRawContactID());
		pim.fillPIMContact(fresh, PIMAccess.DATA_PHONE);
		List<String> numbers = new ArrayList<String>();
		for (DataPhone phone : fresh.getArrayDataPhone()) {
			numbers.add(phone.getNumber());
		}
		return numbers;
	}

	/**
	 * Stand-in for the contacts provider: raw contacts and data rows in memory; each raw contact is
	 * its own contact with lookup key "k" + id, named by its StructuredName row.
	 */
	public static class ContactsStandIn extends ContentProvider {
		/**
		 * In-memory database made in onCreate; it lives only as long as this provider object.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path makes SQLiteDatabase.create open an in-memory database.
			db = SQLiteDatabase.create(null);
			StringBuilder columns = new StringBuilder();
			// Gives data_rows the generic columns data1 to data15 used by ContactsContract data
			// rows.
			for (int i = 1; i <= 15; i++) {
				columns.append(", data").append(i);
			}
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, starred TEXT DEFAULT '0')");
			db.execSQL("CREATE TABLE data_rows (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT" + columns + ")");
			// Maps each raw contact to one contact with the same id: id 3 gives lookup "k3", and
			// display_name comes from its name row's data1; photo_id is always NULL.
			db.execSQL("CREATE VIEW contacts AS SELECT r.contact_id AS _id, 'k' || r.contact_id AS lookup, r.starred AS starred,"
					+ " NULL AS photo_id, (SELECT data1 FROM data_rows n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
					+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r");
			// Joins each data row to its raw contact and contact, adding contact_id, lookup and
			// display_name so PIMAccess can select data by contact.
			db.execSQL("CREATE VIEW data AS SELECT d.*, c._id AS contact_id, c.lookup, c.display_name"
					+ " FROM data_rows d JOIN raw_contacts r ON r._id = d.raw_contact_id JOIN contacts c ON c._id = r.contact_id");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The first path segment names the table or view to read, such as contacts, data or
			// raw_contacts.
			List<String> path = uri.getPathSegments();
			// A lookup URI has more than two segments; its key in segment 2 replaces whatever
			// selection the caller passed.
			if (path.size() > 2) {
				// contacts/lookup/<key>/<id>
				selection = "lookup = ?";
				args = new String[] { path.get(2) };
			}
			return db.query(path.get(0), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (uri.getPathSegments().get(0).equals("raw_contacts")) {
				// The contact_id null-column hack lets an insert with empty values still create a
				// row.
				long id = db.insert("raw_contacts", "contact_id", values);
				// Each raw contact becomes its own contact: raw contact 1 gets contact_id 1 and so
				// lookup "k1".
				db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
				return ContentUris.withAppendedId(uri, id);
			}
			// As the real provider does, a structured name gets its display name in data1.
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
				// trim removes the joining space when one of the two name parts is empty.
				values.put("data1", (values.getAsString("data2") + " " + values.getAsString("data3")).trim());
			}
			// Every insert that is not for raw_contacts goes to data_rows, whatever its URI.
			return ContentUris.withAppendedId(uri, db.insert("data_rows", null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates always go to data_rows; the URI is ignored.
			return db.update("data_rows", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// A raw_contacts URI deletes raw contacts; any other URI deletes data rows.
			int count = db.delete(uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data_rows", selection, args);
			// Data rows whose raw contact is gone are dropped as well, so the data and contacts
			// views never show them.
			db.execSQL("DELETE FROM data_rows WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
			return count;
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported for any URI.
			return null;
		}
	}
}
