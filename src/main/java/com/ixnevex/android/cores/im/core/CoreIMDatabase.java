/*
 * Persists an IM service's contact list, connection status and per-contact message history in one
 * database with three tables. A contact-list table is keyed by community and ID, a conversation
 * cache table uses each row id as a conversation's hash, and a message table points to that hash.
 * On save the contact list is flattened into two delimiter-separated strings, and on load it is
 * parsed back into groups first, then contacts. Every message method first calls
 * initConversationHistoryCache, which purges expired messages, counts the rest and maps the
 * current user's contacts to their hashes in memory, so later saves skip a lookup query.
 */
package com.ixnevex.android.cores.im.core;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.database.Database;
import com.ixnevex.android.framework.utilities.Utilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class CoreIMDatabase<C extends CoreIMContact, G extends CoreIMGroup<C>> {
	private static final String DATABASE_CORE_IM_SERVICE = "CoreIMServiceDatabase";
	
	private static final String TABLE_CONTACT_LIST       = "CoreIMService_ContactList";
	
	
	/**
	 * Separates the fields inside one group or contact record; IDs, names and group IDs must not
	 * contain it, because loading splits on it.
	 */
	private static final char SEP             = '|';
	
	/**
	 * Joins a contact's group IDs inside its single group field.
	 */
	private static final char SEP_GROUP       = ',';
	
	/**
	 * Ends each contact record; the loader treats it and SEP alike as token breaks.
	 */
	private static final char ENDLINE         = ';';
	
	private static final String STRING_COLUMN_CONTACT_LIST_COMMUNITY   		    = "Community";
	
	private static final String STRING_COLUMN_CONTACT_LIST_CONTACT_ID           = "ContactID";
	
	private static final String STRING_COLUMN_CONTACT_LIST_CONNECTION_STATUS 	= "ConnectionStatus";
	
	private static final String STRING_COLUMN_CONTACT_LIST_GROUP_VALUE 			= "GroupValue";
	
	private static final String STRING_COLUMN_CONTACT_LIST_CONTACT_VALUE    	= "ContactValue";
	
	
	/**
	 * Group and contact from database are loaded with this query
	 */
	private static final String[] COLUMN_REQUEST_LOAD_CONTACT_LIST_FROM_DATABASE = new String[] {STRING_COLUMN_CONTACT_LIST_GROUP_VALUE,
																								 STRING_COLUMN_CONTACT_LIST_CONTACT_VALUE};
	
	
	/**
	 * Positions follow the order of COLUMN_REQUEST_LOAD_CONTACT_LIST_FROM_DATABASE: group value
	 * first, contact value second.
	 */
	private static final int INDEX_COLUMN_GROUP_VALUE_REQUEST_LOAD_CONTACT_LIST_FROM_DATABASE = 0;
	
	private static final int INDEX_COLUMN_CONTACT_VALUE_REQUEST_LOAD_CONTACT_LIST_FROM_DATABASE = 1;

	/**
	 * Position of the row id in the cursor selected with Database.ROW_ID when the oldest message
	 * is trimmed.
	 */
	private static final int INDEX_COLUMN_IXNEVEX_ID = 0;


	private static final String[] REQUEST_COLUMN_GET_CONNECTION_STATUS = new String[] {STRING_COLUMN_CONTACT_LIST_CONNECTION_STATUS};

	
	/**
	 * Check if there is a contact list stored for this register (userID)
	 */
	private static final String[] REQUEST_COLUMN_CHECK_IF_CONTACT_VALUE_IS_EMPTY = new String[] {STRING_COLUMN_CONTACT_LIST_CONTACT_VALUE};
	
	
	
	/**
	 * For each register (userID), store contact list here
	 * Format data for group: <gpId>SEP<strGpName>SEP..
	 * Format data for contact: <idContact>SEP<idGroupSep>SEP<boolBlocked>ENDLINE.. 
	 */
	private static final ColumnDescription COLUMN_CONTACT_LIST_COMMUNITY    		= new ColumnDescription(STRING_COLUMN_CONTACT_LIST_COMMUNITY              , 0);
	
	private static final ColumnDescription COLUMN_CONTACT_LIST_CONTACT_ID    		= new ColumnDescription(STRING_COLUMN_CONTACT_LIST_CONTACT_ID              , 1);
	
	private static final ColumnDescription COLUMN_CONTACT_LIST_CONNEXION_STATUS     = new ColumnDescription(STRING_COLUMN_CONTACT_LIST_CONNECTION_STATUS       , 1);
	
	private static final ColumnDescription COLUMN_CONTACT_LIST_CONTACT_VALUE 		= new ColumnDescription(STRING_COLUMN_CONTACT_LIST_CONTACT_VALUE           , 1); 
	
	private static final ColumnDescription COLUMN_CONTACT_LIST_GROUP_VALUE 	        = new ColumnDescription(STRING_COLUMN_CONTACT_LIST_GROUP_VALUE             , 1);
	
	
	
	/**
	 * Stored messages of every conversation, linked to the conversation cache table by HashConversation
	 */
	
	private static final String STRING_CONVERSATION_HASH            = "HashConversation";
	
	private static final String STRING_CONVERSATION_COLUMN_DATE     = "Date";

	private static final String STRING_CONVERSATION_COLUMN_MESSAGE  = "Message"; 
	
	/**
	 * Cursor positions read from a cache-table select made without a column list: position 0 is
	 * taken as the hash, 2 as the user ID and 3 as the contact ID.
	 */
	private static final int CONVERSATION_CACHE_INDEX_HASH_CONVERSATION     = 0;
    
    private static final int CONVERSATION_CACHE_INDEX_USER_ID               = 2;
    
    private static final int CONVERSATION_CACHE_INDEX_CONTACT_ID            = 3;
    
	private static final String TABLE_CONVERSATION = "CoreIMService_Conversation";
	
	private static final ColumnDescription CONVERSATION_COLUMN_HASH    = new ColumnDescription(STRING_CONVERSATION_HASH           , 2);
	
	private static final ColumnDescription CONVERSATION_COLUMN_DATE    = new ColumnDescription(STRING_CONVERSATION_COLUMN_DATE    , 2);

	private static final ColumnDescription CONVERSATION_COLUMN_MESSAGE = new ColumnDescription(STRING_CONVERSATION_COLUMN_MESSAGE , 1); 
	
	
	
	/**
	 * To optimize treatment of store message in database, we use a HashMap in memory to found easily a conversation in database, so, to
	 * not have two TABLE_CONVERSATION request for read and write process, we write data into helper table.
	 */
	private static final String STRING_CONVERSATION_CACHE_COLUMN_USER_ID          = "UserID";
	
	private static final String STRING_CONVERSATION_CACHE_COLUMN_CONTACT_ID      = "ContactID";
	
	private static final String TABLE_CONVERSATION_CACHE = "CoreIMService_Conversation_Cache";
	
	private static final ColumnDescription CONVERSATION_CACHE_COLUMN_USER_ID      = new ColumnDescription(STRING_CONVERSATION_CACHE_COLUMN_USER_ID    , 1);
    
	private static final ColumnDescription CONVERSATION_CACHE_COLUMN_CONTACT_ID	  = new ColumnDescription(STRING_CONVERSATION_CACHE_COLUMN_CONTACT_ID, 1);
	
	
	/**
	 * This order fixes the cursor positions read in getConversationHistory: 0 is the date and 1 is
	 * the message.
	 */
	private static final String[] CONVERSATION_HISTORIC_COLUMN = new String[] {STRING_CONVERSATION_COLUMN_DATE, STRING_CONVERSATION_COLUMN_MESSAGE};
	
	
	
	private Database databaseIMService;
	
	private CoreIMService<C, G> service;
	
	/**
	 * Null until the first message-related call builds it through initConversationHistoryCache.
	 */
	private CoreIMConversationHistory conversationHistoryCache;

	
	/**
	 *  Constructor
	 * @param p_service
	 */
	public CoreIMDatabase(CoreIMService<C, G> p_service) {
		service = p_service;
		// Tables are created here, before any other method can read or write them.
		initDatabase();
	}
	
	// init the database of the service
	private final void initDatabase() {
		databaseIMService =	new Database(service.getServiceManager(), DATABASE_CORE_IM_SERVICE);
		
		/**
		 * For each register, store:
		 *  - connection status
		 *  - contact list (contact and group)
		 */
		databaseIMService.createTable( TABLE_CONTACT_LIST, 
				COLUMN_CONTACT_LIST_COMMUNITY, COLUMN_CONTACT_LIST_CONTACT_ID, COLUMN_CONTACT_LIST_CONNEXION_STATUS, 
				COLUMN_CONTACT_LIST_CONTACT_VALUE, COLUMN_CONTACT_LIST_GROUP_VALUE );

		
		// The cache table reuses the contact list's community column, so both tables filter on the
		// same Community column name.
		databaseIMService.createTable( TABLE_CONVERSATION_CACHE, 
				COLUMN_CONTACT_LIST_COMMUNITY, CONVERSATION_CACHE_COLUMN_USER_ID, CONVERSATION_CACHE_COLUMN_CONTACT_ID );
		
		databaseIMService.createTable( TABLE_CONVERSATION, 
				CONVERSATION_COLUMN_HASH, CONVERSATION_COLUMN_DATE, CONVERSATION_COLUMN_MESSAGE);
	}
	
	/**
	 * Lazy initialization of the history conversation cache
	 */
	final void initConversationHistoryCache() {
		if (conversationHistoryCache == null) {
			// Expired messages are purged before counting, so the starting message count leaves
			// them out.
			clearOldHistory(CoreIMConversationHistory.MAX_DAY_HISTORY );
			conversationHistoryCache = new CoreIMConversationHistory( databaseIMService.count(TABLE_CONVERSATION) );
			// Only the current community's and user's cache rows are loaded, so conversations of
			// other accounts are not found in memory and get new cache rows if messages are saved
			// for them.
			Cursor cursor = databaseIMService.select(TABLE_CONVERSATION_CACHE, 
							  Utilities.createWhereAnd(STRING_COLUMN_CONTACT_LIST_COMMUNITY, service.getServicedDescription().community,
									                   STRING_CONVERSATION_CACHE_COLUMN_USER_ID, service.getUserID() ) );
			try {
				if ( cursor != null ) {
					// for each contact in this service
					while ( cursor.moveToNext() ) {
						conversationHistoryCache.addConversationHistory( service.getServicedDescription().community,
								                                   cursor.getString( CONVERSATION_CACHE_INDEX_USER_ID ), 
				    		                                       cursor.getString( CONVERSATION_CACHE_INDEX_CONTACT_ID ), 
				    		                                       cursor.getLong( CONVERSATION_CACHE_INDEX_HASH_CONVERSATION ) );
					}
				}
			} finally {
				// Closed in finally, so an exception while reading rows does not leave the cursor
				// open.
				if (cursor != null) cursor.close();
			}
		}
	}
	
	/**
	 * Remove messages from databases older than x days (no current communication)
	 */
	private final void clearOldHistory(int nbDay) {
		// The day count is multiplied by a long constant, so the product is computed in long: 30
		// days gives 2,592,000,000 ms, which is above the int maximum.
		long oldestDate = System.currentTimeMillis() - ( nbDay * CoreIMConversationHistory.MILLISECONDS_PER_DAY );
		int count       = databaseIMService.delete( TABLE_CONVERSATION, STRING_CONVERSATION_COLUMN_DATE + "<" + oldestDate);
		// Cache rows are pruned only when some messages were deleted. The subquery keeps every
		// cache row whose row id is still used as a hash by a remaining message, so only
		// conversations left without messages are removed.
		if (count > 0) {
			StringBuilder where = new StringBuilder( "ixnevex_row_id" );
			where.append(" not in");
			where.append(" (SELECT Distinct(" + STRING_CONVERSATION_HASH + ")" );
			where.append(" FROM " + TABLE_CONVERSATION + ')');
			databaseIMService.delete( TABLE_CONVERSATION_CACHE, where.toString() );
		}
	}
	
	/**
	 * Save the contact list for the current userID in database
	 * This method will be call when contact list is received (or is modified)
	 */
	final void storeContactList(String userID) {
		saveContactList(userID, serializeGroup(), serializeContact());
	}
	
	private final String serializeGroup() {
		StringBuilder serializedGroup = new StringBuilder();
		for (G group : service.getGroupList()) {
			// Each group becomes 'id|name|', trailing separator included; groups (g1, Friends) and
			// (g2, Work) give 'g1|Friends|g2|Work|'.
			serializedGroup.append(group.getGroupID()).append(SEP).append(group.getGroupName()).append(SEP);
		}
		return serializedGroup.toString();
	}
	
	/**
	 * Format contact in a String
	 *  Format: <id>SEP<groupList><SEP><blocked>ENDLINE
	 */
	private final String serializeContact() {
		StringBuilder serializedContact = new StringBuilder();
		for (C contact : service.getContactList() ) {
			// Each contact becomes 'id|groups|blocked;', for example 'c1|g1,g2|false;'. The
			// boolean is written as true or false so that Boolean.parseBoolean reads it back.
			serializedContact.append( contact.getID() ).append(SEP)
					.append( serializeTab(contact.getGroupList()) ).append(SEP)
					.append( contact.isBlocked() ).append(ENDLINE);
		}
		return serializedContact.toString();
	}
	
	private final String serializeTab(String[] tab) {
		// Needs at least one element, since tab[0] is read unconditionally. After it, the loop
		// walks from the last index down to 1, so {a, b, c} becomes 'a,c,b', and reloading yields
		// the groups in that order.
		StringBuilder serializedGroupTab = new StringBuilder(tab[0]);
		for (int i = tab.length; --i > 0; ) 
			serializedGroupTab.append(SEP_GROUP).append(tab[i]);
		
		return serializedGroupTab.toString();
	}
	
	
	private final void saveContactList(String contactID, String groupValue, String contactValue) {
		// storeContactList passes the user ID as contactID, so each account gets one row keyed by
		// community and that ID; the where clause picks the row to update or insert.
		int community     = service.getServicedDescription().community;
		
		// Insert information in database
		ContentValues cv = new ContentValues();
		cv.put( STRING_COLUMN_CONTACT_LIST_COMMUNITY, community );
        cv.put( STRING_COLUMN_CONTACT_LIST_CONTACT_ID, contactID );
		cv.put( STRING_COLUMN_CONTACT_LIST_GROUP_VALUE, groupValue );
        cv.put( STRING_COLUMN_CONTACT_LIST_CONTACT_VALUE, contactValue);   
        
        databaseIMService.insertOrUpdate( TABLE_CONTACT_LIST, cv, 
                Utilities.createWhereAnd( STRING_COLUMN_CONTACT_LIST_COMMUNITY, community,
                						  STRING_COLUMN_CONTACT_LIST_CONTACT_ID, contactID ) );
	}

	final void loadContactListFromDatabase(String userID) {
		String where = Utilities.createWhereAnd(STRING_COLUMN_CONTACT_LIST_COMMUNITY, service.getServicedDescription().community, 
												STRING_COLUMN_CONTACT_LIST_CONTACT_ID, userID);
		
		Cursor c = databaseIMService.select(TABLE_CONTACT_LIST, COLUMN_REQUEST_LOAD_CONTACT_LIST_FROM_DATABASE, where);
		// Loads only when exactly one row matches. Contacts are parsed only if the group string
		// was non-empty, so an account stored without groups restores no contacts either.
		if (c != null && c.getCount() == 1 && c.moveToFirst()) {
		    if (loadGroupFromDatabase( c.getString( INDEX_COLUMN_GROUP_VALUE_REQUEST_LOAD_CONTACT_LIST_FROM_DATABASE ) ) )
		         loadContactFromDatabase( c.getString( INDEX_COLUMN_CONTACT_VALUE_REQUEST_LOAD_CONTACT_LIST_FROM_DATABASE ) );
		}
		if (c != null) c.close();
	}	
	
	/**
	 * Loads the groups from the stored group value; returns false if it is empty
	 */
	private final boolean loadGroupFromDatabase(String group) {
		if (group != null && group.length() != 0) {
			// Tokens alternate between an ID and a name, and each name pairs with the ID read just
			// before it; an ID with no following name creates no group.
			StringTokenizer st = new StringTokenizer(group, String.valueOf(SEP));
			String groupID   = null;
			boolean readID   = true;
			
			while (st.hasMoreElements() ) {
				if (readID) {
					groupID = st.nextToken();
					readID  = false;
				}
				else {
					String groupName = st.nextToken();
					service.addGroup( service.createCoreIMGroup(groupID, groupName) );
					readID = true;
				}
			}
			return true;
		}
		return false;
	}
	
	private final void loadContactFromDatabase(String contact) {
		if (contact != null && contact.length() != 0) {
			// Both ';' and '|' act as delimiters, so the string reads as a flat run of id, groups,
			// blocked triples; 'c1|g1,g2|false;' yields contact c1 in groups g1 and g2, not
			// blocked.
			StringTokenizer st     = new StringTokenizer(contact, String.valueOf(ENDLINE) + SEP);
			String idContact       = null;
			String groupContact    = null;
			String blockedContact  = null;
			int fieldIndex = 0; // 0 -> id contact; 1 -> group contact; 2 -> blocked contact
			
			while (st.hasMoreElements() ) {
				switch (fieldIndex) {
					case 0: 
						idContact = st.nextToken();
						++fieldIndex;
						break;
					case 1: 
						groupContact = st.nextToken();
						++fieldIndex;
						break;
					case 2: 
						blockedContact = st.nextToken();
						
						// The counter resets before the contact is built, so the next token starts
						// a new record; an incomplete final triple creates no contact.
						fieldIndex      = 0;
						C coreIMContact   = service.createCoreIMContact(idContact);		
						coreIMContact.setGroupList( groupContact.split( String.valueOf(SEP_GROUP) ) );
						coreIMContact.setBlocked( Boolean.parseBoolean(blockedContact) );
				
						service.addContact(coreIMContact);
						break;
				}
			}
		}
	}
	
	final void closeDatabase() {
		databaseIMService.closeDatabase();
	}

	final void saveConversationMessage(String contactID, CoreIMMessage message) {
		initConversationHistoryCache();
		String messageToStore = message.messageStringDataToStoreIntoHistory();
		// A null history string means the message is not stored at all and the count stays
		// unchanged.
		if (messageToStore != null) {
			ContentValues cv = new ContentValues();
			String userID    = service.getUserID();
			
            // The in-memory cache stands in for a query on the cache table.
            Long hashConversation = conversationHistoryCache.getHashConversation(service.getServicedDescription().community, userID, contactID);
            if (hashConversation == null) {
                cv.put(STRING_COLUMN_CONTACT_LIST_COMMUNITY, service.getServicedDescription().community );
                cv.put(STRING_CONVERSATION_CACHE_COLUMN_USER_ID, userID );
                cv.put(STRING_CONVERSATION_CACHE_COLUMN_CONTACT_ID, contactID );

                // The new cache row's id becomes this conversation's hash and is cached, so later
                // messages to the same contact reuse it.
                hashConversation = databaseIMService.insert(TABLE_CONVERSATION_CACHE, cv );
                conversationHistoryCache.addConversationHistory(service.getServicedDescription().community, userID, contactID, hashConversation);
                // A fresh ContentValues keeps the cache columns out of the message row inserted
                // next.
                cv = new ContentValues();
            }
           
            // store new message
            cv.put( STRING_CONVERSATION_HASH, hashConversation );
            // Dates are stored in milliseconds, the unit clearOldHistory compares against.
            cv.put( STRING_CONVERSATION_COLUMN_DATE, System.currentTimeMillis() );
            cv.put( STRING_CONVERSATION_COLUMN_MESSAGE, message.messageStringDataToStoreIntoHistory() );
            databaseIMService.insert(TABLE_CONVERSATION, cv);
           
            // Checked after inserting. At 1999 the count simply becomes 2000. At 2000 the new row
            // makes 2001 rows, and the row with the smallest id, the earliest inserted across all
            // conversations, is deleted, so the count stays at 2000 without being incremented.
            if ( conversationHistoryCache.getNbMessage() >= CoreIMConversationHistory.MAX_MESSAGE_HISTORY ) {
                // remove the oldest row, if the history is full
	    	   	StringBuilder orderBy = new StringBuilder( "ixnevex_row_id" );
		    	orderBy.append(" ASC");
		    	Cursor cursor 		  = databaseIMService.select(TABLE_CONVERSATION, Database.ROW_ID, null, orderBy.toString() );
		    	if ( cursor != null && cursor.moveToFirst() ) {
		    		long oldestRowId = cursor.getLong(INDEX_COLUMN_IXNEVEX_ID);
		    		databaseIMService.delete(TABLE_CONVERSATION, "ixnevex_row_id" + '=' + oldestRowId);
		    	}
		    	if (cursor != null) cursor.close();
	    	}
	    	else
	    		conversationHistoryCache.incrementNbMessage();                        
		}
	}

	final boolean historyExist(String contactID) {
		initConversationHistoryCache();
		// Reflects only the in-memory cache for the current user; a conversation appears once a
		// first message has been saved for it.
		return conversationHistoryCache.getHashConversation(service.getServicedDescription().community, service.getUserID(), contactID ) != null; 
	}
	
	final ArrayList<CoreIMMessage> getConversationHistory(String contactID) {
		initConversationHistoryCache();
		Long hashConversation = conversationHistoryCache.getHashConversation(service.getServicedDescription().community, service.getUserID(), contactID );
		// Returned empty, never null, when no conversation exists for the contact.
		ArrayList<CoreIMMessage> conversationHisto = new ArrayList<CoreIMMessage>();
		
		// check if this conversation histo have any message
		if (hashConversation != null) {
			// Ascending row id gives insertion order, oldest message first.
			StringBuilder orderBy = new StringBuilder( "ixnevex_row_id" );
			orderBy.append(" ASC");
			Cursor c    		  = databaseIMService.select(TABLE_CONVERSATION, CONVERSATION_HISTORIC_COLUMN, 
					Utilities.createWhereAnd(STRING_CONVERSATION_HASH, hashConversation), orderBy.toString() );
			
			while (c != null && c.moveToNext() ) {
				CoreIMMessage coreIMMessage = service.getMessageCreatedFromHistoric(c.getLong(0), c.getString(1));
				conversationHisto.add(coreIMMessage);
			}
			if (c != null) c.close();
		}
	
		return conversationHisto;
	}

	final void clearConversationHistory(String contactID) {
		initConversationHistoryCache();
		
		Long hash = conversationHistoryCache.getHashConversation(service.getServicedDescription().community, service.getUserID(), contactID);
		if (hash != null) {
			// The cache row and in-memory entry are removed only when messages were actually
			// deleted; a hash with no remaining messages keeps both.
			if ( databaseIMService.delete(TABLE_CONVERSATION, Utilities.createWhereAnd(STRING_CONVERSATION_HASH, hash) ) > 0 ) {
				databaseIMService.delete(TABLE_CONVERSATION_CACHE, Utilities.createWhereAnd("ixnevex_row_id", hash));
				// The message count is reset to a fresh table count rather than reduced by the
				// deleted amount.
				conversationHistoryCache.clearConversationHistory(service.getServicedDescription().community, service.getUserID(), contactID, databaseIMService.count(TABLE_CONVERSATION) );
			}
		}
	}
	

	final void updateConnectionStatus(String contactID, String statusConversation) {
		ContentValues cv = new ContentValues();
		cv.put( STRING_COLUMN_CONTACT_LIST_COMMUNITY, service.getServicedDescription().community );
		cv.put( STRING_COLUMN_CONTACT_LIST_CONTACT_ID, contactID );
		cv.put( STRING_COLUMN_CONTACT_LIST_CONNECTION_STATUS, statusConversation );
		
		// Writes the status onto the same community-and-ID row that holds the stored contact list,
		// inserting the row if none matches the where clause.
		databaseIMService.insertOrUpdate(TABLE_CONTACT_LIST, cv, 
					Utilities.createWhereAnd(STRING_COLUMN_CONTACT_LIST_COMMUNITY, service.getServicedDescription().community, 
					STRING_COLUMN_CONTACT_LIST_CONTACT_ID, contactID ) );
	
		cv.clear();
	}

	final String getConnectionStatus(String userID) {
		Cursor c = databaseIMService.select(TABLE_CONTACT_LIST, REQUEST_COLUMN_GET_CONNECTION_STATUS,
				Utilities.createWhereAnd(STRING_COLUMN_CONTACT_LIST_COMMUNITY, service.getServicedDescription().community, 
						STRING_COLUMN_CONTACT_LIST_CONTACT_ID, userID) );
		
		if (c != null) {
			// Returns null unless exactly one row matches, and also when the stored status itself
			// is null.
			if ( c.getCount() == 1 && c.moveToFirst() ) {
				String connectionStatus = c.getString(0);
				c.close();
				return connectionStatus;
			}
			else c.close();
		}
		
		return null;
	}
	
	
	
	final boolean checkIfDataExist(String userID) {
		Cursor c = databaseIMService.select(TABLE_CONTACT_LIST, REQUEST_COLUMN_CHECK_IF_CONTACT_VALUE_IS_EMPTY,
				  Utilities.createWhereAnd(STRING_COLUMN_CONTACT_LIST_COMMUNITY, service.getServicedDescription().community, 
						  				   STRING_COLUMN_CONTACT_LIST_CONTACT_ID, userID) );
		
		if (c != null ) {
			if ( c.getCount() == 1 && c.moveToFirst() ) {
				String value = c.getString(0);
				c.close();
				// True only for a single matching row whose contact value is non-null and
				// non-empty, so an account saved with an empty contact list reads as having no
				// data.
				return value != null && value.length() > 0;
			}
			else c.close(); 
		}
		return false;
	}
}
