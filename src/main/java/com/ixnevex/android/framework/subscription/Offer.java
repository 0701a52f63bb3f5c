/*
 * Holds one subscription offer as read from an offer-list event: its IDs, group, texts, terms of
 * use, state, expiry and the two permission flags. The static factory fills every field in one
 * call. Afterwards only the title and the subscription state can be changed, which is how status
 * updates modify an offer in place.
 */
package com.ixnevex.android.framework.subscription;

public class Offer {

	private int		offerID;
	private String	groupName;
	private int		groupID;
	private String	offerTitle;
	private String	offerDescription;
	private String	tou;
	private String	touURL;
	/**
	 * Meant to hold one of the SubscriptionManager STATE_ constants, but any int is stored; the
	 * renderer draws unknown values like an unsubscribed offer.
	 */
	private int		subscriptionState;
	private long	expireDate;
	private boolean	canSubscribe;
	private boolean	canUnsubscribe;

	/**
	 * Creates an offer through the default constructor and copies each argument unchanged, with no
	 * checks, so null strings are stored as given.
	 */
	public static final Offer createSubscription(int newOfferID, String newGoupName, int newGroupID, String newOfferTitle, String newOfferDescription, String newTOU, String newTOUURL,
								 int newOfferSubscriptionState, long newExpireDate, boolean newCanSubscribe, boolean newCanUnsubscribe) {
		final Offer subscription = new Offer();
		subscription.offerID			= newOfferID;
		subscription.groupName			= newGoupName;
		subscription.groupID			= newGroupID;
		subscription.offerTitle			= newOfferTitle;
		subscription.offerDescription	= newOfferDescription;
		subscription.tou                = newTOU;
		subscription.touURL				= newTOUURL;
		subscription.subscriptionState	= newOfferSubscriptionState;
		subscription.expireDate			= newExpireDate;
		subscription.canSubscribe		= newCanSubscribe;
		subscription.canUnsubscribe		= newCanUnsubscribe;

		return subscription;
	}

	public int getOfferID() {
		return this.offerID;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public int getGroupID() {
		return this.groupID;
	}

	public String getOfferTitle() {
		return this.offerTitle;
	}

	public String getOfferDescription() {
		return this.offerDescription;
	}

	public String getTOU() {
		return this.tou;
	}

	public String getTOUURL() {
		return this.touURL;
	}

	public int getSubscriptionState() {
		return this.subscriptionState;
	}

	public long getExpireDate() {
		return this.expireDate;
	}

	public boolean isCanSubscribe() {
		return this.canSubscribe;
	}

	public boolean isCanUnsubscribe() {
		return this.canUnsubscribe;
	}

	/**
	 * Changing a field does not refresh any view by itself; SubscriptionManager calls updateAll on
	 * its list model after using these setters.
	 */
	public void setOfferTitle(String newOfferTitle) {
		this.offerTitle = newOfferTitle;
	}

	public void setSubscriptionState(int newSubscriptionState) {
		this.subscriptionState = newSubscriptionState;
	}
}
