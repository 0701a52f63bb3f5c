/*
 * Gives one shared access point to the device contacts provider through a ContentResolver. The
 * first call to getInstance with a resolver provider must come before any other use, because it
 * builds the singleton, the shared contact list and the listener list. getContactList fills that
 * list from the contacts table, and fillPIMContact loads a contact's phone, email, organization,
 * postal and name rows into Data objects. saveContact and deleteContact push changes as batched
 * ContentProviderOperations, and registered listeners are told when a contact is added to or
 * removed from the shared list.
 */
package com.ixnevex.android.framework.pim;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;

import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(5)
public class PIMAccess {
	  // Fields
  public static final int DATA_PHONE = 0;
  public static final int DATA_EMAIL = 1;
  public static final int DATA_ORGANIZATION = 2;
  public static final int DATA_NAME = 3;
  public static final int DATA_POSTAL = 4;
  
  private static PIMAccess PIMACCESS;
  /**
   * One list is shared by every caller: getContactList clears and refills it, saveContact adds to
   * it and deleteContact removes from it.
   */
  private static IxnevexListModel<PIMContact> contactList;
  private static final String[] fieldSearchAllContact = { Contacts._ID,
      Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.STARRED,
      Contacts.PHOTO_ID };
  private static final String[] fieldGetRawContactID = {
      StructuredName.DISPLAY_NAME, Data.DISPLAY_NAME, Data.RAW_CONTACT_ID };
  private static final String[] fieldGetCurrentIDPimContact = { Contacts._ID,
      Contacts.LOOKUP_KEY };
	  
  /**
   * Generic projection over the data table. The Data classes read columns by name, and
   * kind-specific names such as Phone.NUMBER are aliases of the DATAn columns, so one query serves
   * every kind. Data._ID sits at index 16, which the name branch of fillPIMContact reads.
   */
  private static final String[] fieldPIMContact = { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4,
      Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13,
      Data.DATA14, Data.DATA15, Data._ID };
  /**
   * Indexed by the DATA_ constants, so the order must stay phone, email, organization, name,
   * postal to match DATA_PHONE through DATA_POSTAL. An index outside 0 to 4 throws
   * ArrayIndexOutOfBoundsException in fillPIMContact.
   */
  private static final String[] mimeTypes = { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
      Organization.CONTENT_ITEM_TYPE, StructuredName.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE };
	  
  private ArrayList<PimContactListListener> listeners;
  private ContentResolver contentResolver;
	  
  // Constructor
  private PIMAccess (ContentResolverProvider contentResolverProvider) {
    contentResolver = contentResolverProvider.getContentResolver();
  }
  
  // Methods
  
  public static PIMAccess getInstance (ContentResolverProvider contentResolver) {
    // Only the first call uses its argument; later calls return the existing instance whatever
    // resolver provider they pass.
    if (PIMACCESS == null) {
	Log.v("DEBUG", "test pimaccess null");
      PIMACCESS = new PIMAccess(contentResolver);
      contactList = new IxnevexListModel<PIMContact>();
      PIMACCESS.listeners = new ArrayList<PimContactListListener>();
    }
    return PIMACCESS;
  }

  public static PIMAccess getInstance () {
    // Throws NullPointerException until the other getInstance has run once.
    if (PIMACCESS == null) {
      throw new NullPointerException(
          "PIMAccess cannot be null, getInstance(ContentResolverProvider) must be called once");
    }
    return PIMACCESS;
  }

  /**
   * Puts no filter on the rows and sorts them by display name, ascending.
   */
  public IxnevexListModel<PIMContact> getContactList() {
    return getContactList(null, new StringBuffer(Contacts.DISPLAY_NAME)
        .append(" ASC").toString());
  }

  private IxnevexListModel<PIMContact> getContactList(final String where, final String order) {
    Cursor cursor = contentResolver.query(Contacts.CONTENT_URI,
        fieldSearchAllContact, where, null, order);
    checkCursor(cursor);
    // Column positions follow fieldSearchAllContact: 0 _ID, 1 LOOKUP_KEY, 2 DISPLAY_NAME, 3
    // STARRED. Each row costs one more query in getRawContactID(). The single shared list is
    // refilled with the rows, and that same list is returned.
    contactList.clear();
    while (cursor.moveToNext()) {
      long idContact = cursor.getLong(0);
      String lookupKey = cursor.getString(1);
      String displayName = cursor.getString(2);
      // The lookup key is passed both to getRawContactID and as the third constructor argument,
      // and column 3 holds the starred flag read as a string.
      PIMContact contact = new PIMContact(idContact, this.getRawContactID(
          idContact, lookupKey), cursor.getString(1), displayName, cursor
          .getString(3));
      contactList.add(contact);
    }
    cursor.close();
    return contactList;
  }
  
  public boolean deleteContact(PIMContact contact) {
    boolean result = false;
    String lookupKey = contact.getLookupKey();
    // The contact _ID can change after the provider joins or splits contacts, so the current ID is
    // looked up again through the lookup URI. A result of -1 means the contact is gone, and
    // nothing is deleted.
    long id = this.getCurrentIDPimContact(contact.getId(), lookupKey);
    if (id >= 0) {
      long rawContactID = contact.getRawContactID();
      if (rawContactID >= 0) {
        ArrayList<ContentProviderOperation> modif = new ArrayList<ContentProviderOperation>();
        // Deletes every raw contact linked to the current contact ID in a single batch.
        modif.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
            .withSelection(RawContacts.CONTACT_ID + "=?",
                new String[] { String.valueOf(id) }).build());
        try {
          contentResolver.applyBatch(ContactsContract.AUTHORITY, modif);          
        } catch (RemoteException e) {
          // On a provider failure false is returned, and the shared list and the listeners are
          // left untouched.
          return result;
        } catch (OperationApplicationException e) {
          return result;
        }
        contactList.remove(contact);
        firePimContactRemovedFromList(contact);
        result = true;
      }
    }
    return result;
  }

  private long getCurrentIDPimContact(long id, String lookupKey) {
    Cursor cursor = contentResolver.query(Contacts.getLookupUri(id, lookupKey), fieldGetCurrentIDPimContact,
        null, null, null);
    checkCursor(cursor);
    if (cursor.moveToFirst()) {
      long currentID = cursor.getLong(0);
      cursor.close();
      return currentID;
    }
    cursor.close();
    return -1;
  }

  long getRawContactID(long contactID, String lookupKey) {
    String where = "contact_id" + " = ? AND lookup" + " = ? AND " + Data.MIMETYPE + " = ?";
    String[] whereArgs = { String.valueOf(contactID), String.valueOf(lookupKey), StructuredName.CONTENT_ITEM_TYPE };
    Cursor cursor = contentResolver.query(Data.CONTENT_URI, fieldGetRawContactID, where, whereArgs, null);
    checkCursor(cursor);
    // Only the contact's structured-name rows are read. The first row whose name display name
    // equals the row's display name gives the raw contact ID, and -1 means no row matched.
    while (cursor.moveToNext()) {
      if (!cursor.getString(1).equals(cursor.getString(0))) {
        continue;
      }
      long rawContactID = cursor.getLong(2);
      cursor.close();
      return rawContactID;
    }
    cursor.close();
    return -1;
  }

  public void fillPIMContact(final PIMContact contact, final int... dataType) {
    // Null or empty input, or a contact with no raw contact yet, returns without querying.
    if (contact == null || dataType == null || dataType.length == 0 || contact.getRawContactID() <= 0) {
      return;
    }
    StringBuffer where = new StringBuffer();
    if (contact.getRawContactID() > 0) {
      where.append(Data.RAW_CONTACT_ID).append(" = '").append(contact.getRawContactID()).append('\'');
      where.append(" AND (").append(Data.MIMETYPE).append(" = '");
    }
    // Each requested type adds one quoted MIME type, joined by OR. For raw contact 42 and types
    // DATA_PHONE, DATA_EMAIL the clause reads raw_contact_id = '42' AND (mimetype = '<phone type>'
    // OR mimetype = '<email type>').
    for (int i = 0, length = dataType.length; i < length; i++) {
      where.append(mimeTypes[dataType[i]]).append("'");
      if (i != length - 1) {
        where.append(" OR ").append(Data.MIMETYPE).append(" = '");
      }
      else {
        where.append(")");
      }
    }
    Log.v("DEBUG","where = " + where);
    Cursor cursor = contentResolver.query(Data.CONTENT_URI, fieldPIMContact, where.toString(), null, null); 
    checkCursor(cursor);
    // Rows are dispatched on the MIME type in column 0. Types other than phone, email,
    // organization, postal address and name are skipped.
    while (cursor.moveToNext()) {
      String type = cursor.getString(0);
      if (type.equals(Phone.CONTENT_ITEM_TYPE)) {
        contact.addDataPhone(new DataPhone(cursor));
        continue;
      }
      if (type.equals(Email.CONTENT_ITEM_TYPE)) {
        contact.addDataEmail(new DataEmail(cursor));
        continue;
      }
      if (type.equals(Organization.CONTENT_ITEM_TYPE)) {
        contact.addDataOrganization(new DataOrganization(cursor));
        continue;
      }
      if (type.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
        contact.addDataStructuredPostal(new DataStructuredPostal(cursor));
        continue;
      }
      if (type.equals(StructuredName.CONTENT_ITEM_TYPE)) {
        // DataName reads its own projection, so the name row is read again through it.
        Cursor name = contentResolver.query(Data.CONTENT_URI, DataName.fieldGetInformationName,
            Data._ID + " = ?", new String[] { cursor.getString(16) }, null);
        checkCursor(name);
        if (name.moveToFirst()) {
          contact.setDataName(new DataName(name));
        }
        name.close();
      }
    }
    cursor.close();
  }
  
  /**
   * Writes every column name and value of every row in the whole data table to the debug log.
   */
  private void logAllDataRows() {
    Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, null, null, null);
    checkCursor(cursor);
    while (cursor.moveToNext()) {
      for (int i = 0; i < cursor.getColumnCount(); i++) {
        Log.v("DEBUG", "colum name ="+cursor.getColumnName(i));
        Log.v("DEBUG", " value ="+cursor.getString(i));
      }
    }
    cursor.close();
  }
  
  public boolean saveContact(final PIMContact contact) {
    boolean result = false;
    Log.v("DEBUG","saveContact called");
    boolean isnew = false;
    // A negative raw contact ID marks an unsaved contact. A raw contact row is inserted first so
    // the contact has an ID its insert operations can carry, and the contact joins the shared list
    // before the batch runs.
    if (contact.getRawContactID() < 0) {
      Log.v("DEBUG", "new contact creation");
      createNewPIMContact(contact);
      contactList.add(contact);
      isnew = true;
    }
    // Collects the contact's pending operations. When there are none, the batch is skipped and
    // true is still returned.
    ArrayList<ContentProviderOperation> ops = contact.getQueryParameters();
    int size = ops.size();
    if (size > 0) {
      Log.v("DEBUG","ops.size = " + ops.size());
      try {
        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        
      } catch (RemoteException e) {
        return result;
      } catch (OperationApplicationException e) {
        return result;
      }
    }
    // Listeners hear of a new contact only after its batch has succeeded.
    if (isnew) {
      firePimContactAddedIntoList(contact);
    }
    result = true;
    return result;
  }
  
  public void createNewPIMContact(final PIMContact contact) {
    Uri contactUri;
    long id;
    ContentValues v;
    Log.v("DEBUG", "NEW PIM CONTACT CREATION");
    v = new ContentValues();
    // Inserting empty values creates a raw contact row with no values of its own; parseId reads
    // the numeric ID from the end of the returned URI.
    contactUri = contentResolver.insert(RawContacts.CONTENT_URI, v);
    id = ContentUris.parseId(contactUri);
    Log.v("DEBUG", "rawContactID = " + id);
    contact.setRawContactID(id);
  }

  /**
   * ContentResolver.query can return null, and this turns that into an exception so callers can
   * use the cursor without a null check of their own.
   */
  protected void checkCursor(Cursor cursor) {
    if (cursor == null) {
      throw new IllegalStateException("cannot read from an insertion cursor");
    }
  }
  
  protected void firePimContactAddedIntoList (PIMContact contact) {
    Iterator<PimContactListListener> iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().pimContactListAddedIntoList(contact);
    }
  }

  protected void firePimContactRemovedFromList (PIMContact contact) {
    Iterator<PimContactListListener> iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().pimContactListRemovedFromList(contact);
    }
  }

  protected void firePimContactUpdateDisplayName () {
    Iterator<PimContactListListener> iterator = this.listeners.iterator();
    while (iterator.hasNext()) {
      iterator.next().pimContactListUpdateDisplayName();
    }
  }

  /**
   * A listener already in the list is not added again, so it is notified once per event.
   */
  public void registerListener (PimContactListListener listener) {
    if (!this.listeners.contains(listener)) {
      this.listeners.add(listener);
    }
  }

  public void unregisterListener (PimContactListListener listener) {
    this.listeners.remove(listener);
  }
}
