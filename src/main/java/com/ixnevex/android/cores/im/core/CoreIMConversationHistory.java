/*
 * Keeps, in memory, which database conversation hash belongs to each (community, userID,
 * contactID) triple, together with a running count of stored messages. Callers raise the count
 * with incrementNbMessage and reset it through clearConversationHistory. Lookups and removals
 * build a fresh key object each time, so they depend on the key's value-based equals and hashCode,
 * not on object identity.
 */
package com.ixnevex.android.cores.im.core;

import java.util.HashMap;

/**
 * In-memory cache linking a (community, userID, contactID) key to the
 * conversation hash stored in database, plus the count of stored messages.
 */
public final class CoreIMConversationHistory {
    /**
     * Message cap checked by CoreIMDatabase: once the stored count reaches it, the oldest message
     * is deleted instead of the count growing.
     */
    static final int MAX_MESSAGE_HISTORY 	= 2000;
    
    static final int MAX_DAY_HISTORY 	 	= 30;
    
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000, which is small enough to compute in int before it is
     * widened to long.
     */
    static final long MILLISECONDS_PER_DAY 	= 24 * 60 * 60 * 1000;
    
    
    /**
     * Number of stored messages, seeded by the constructor and overwritten on clear with the count
     * the caller supplies.
     */
    private long nbMessage;
    
    private HashMap<CoreIMConversationHistoryKey, Long> conversationHistoryCache;
    
    
    public CoreIMConversationHistory(long p_nbMessage) {
    	conversationHistoryCache = new HashMap<CoreIMConversationHistoryKey, Long>();
    	nbMessage = p_nbMessage;
    }

	final void addConversationHistory(int community, String userID, String contactID, Long HashConversation) {
    	conversationHistoryCache.put(new CoreIMConversationHistoryKey(community, userID, contactID), HashConversation);
	}
	
	final Long getHashConversation(int community, String userID, String contactID) {
		return conversationHistoryCache.get(new CoreIMConversationHistoryKey(community, userID, contactID));
	}
	
	final long getNbMessage() {
		return nbMessage;
	}
	
	final void incrementNbMessage() {
		nbMessage++;
	}
	
	final void clearConversationHistory(int community, String userID, String contactID, long nbMessageExpect) {
		conversationHistoryCache.remove(new CoreIMConversationHistoryKey(community, userID, contactID));
		// The caller passes a recounted total rather than this class subtracting, since the
		// removed conversation's own message count is not tracked here.
		nbMessage = nbMessageExpect;
	}
	
	final class CoreIMConversationHistoryKey {
	    
	    private int 	 community;
	    private String   userID;
	    private String   contactID;
	    
	    
	    
	    
	    public CoreIMConversationHistoryKey(int community, String userID, String contactID) {
			this.community = community;
			this.userID = userID;
			this.contactID = contactID;
		}


		@Override
	    public final int hashCode() {
	        final int prime = 31;
	        int result = 2077;
	        result += ((contactID == null) ? 0 : contactID.hashCode() );
	        return prime * result + ((userID == null) ? 0 : userID.hashCode() );
	    }
	
	
	    @Override
	    public final boolean equals(Object obj) {
	        if (this == obj) return true;
	        
	        if (obj == null) return false;
	        
	        if (getClass() != obj.getClass()) return false;
	        
	        final CoreIMConversationHistoryKey other = (CoreIMConversationHistoryKey) obj;
	        if (community != other.community) return false;
	         
	        // Null-safe comparison: two null IDs count as equal.
	        if (contactID == null) {
				if (other.contactID != null) return false;
			} else if (!contactID.equals(other.contactID)) return false;
	        
	        if (userID == null) {
				if (other.userID != null) return false;
			} else if (!userID.equals(other.userID)) return false;
	        
	        return true;
	    }
	}
}
