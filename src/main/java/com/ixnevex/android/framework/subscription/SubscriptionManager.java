/*
 * Runs offer subscription over MIMMP: static methods send the list (19), subscribe (21) and
 * unsubscribe (22) commands through the proxy, and the shared instance's process methods handle
 * the replies. Requesting offers shows a waiting dialog that processGetOfferList removes before
 * opening the subscription list dialog, so a list event is expected to follow a request. A list
 * event replaces the whole offer list model; a status event changes one offer in place, refreshes
 * the model and shows its message as a toast.
 */
package com.ixnevex.android.framework.subscription;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixnevex.android.framework.core.IxnevexActivity;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionManager {

	/**
	 * Single shared instance; the process methods and the offer list live on it, while the request
	 * methods are static.
	 */
	public static final SubscriptionManager SUBSCRIPTION_MANAGER = new SubscriptionManager();

	/** Offer states. */
	public static final int STATE_UNSUBSCRIBED			= 0;
	public static final int STATE_PENDING				= 1;
	public static final int STATE_SUBSCRIBED			= 2;
	public static final int STATE_SUBSCRIPTION_ERROR	= 3;

	/**
	 * Final and never replaced, only cleared and refilled, so whoever got it from getOfferList
	 * keeps seeing current offers.
	 */
	private final IxnevexListModel<Offer>	offerList	= new IxnevexListModel<Offer>();
	private String							title		= null;
	private int								numberOfOffer	= 0;

	public String getTitle() {
		return this.title;
	}

	public int getNumberOfOffer() {
		return this.numberOfOffer;
	}

	public IxnevexListModel<Offer> getOfferList() {
		return this.offerList;
	}

	/**
	 * Retrieve offer list.
	 */
	public static final void requestOffers(final ServiceDescription service) {
		final List<Parameter> params = new ArrayList<Parameter>();
		// Collects the gateway IDs of the configurable services, skipping empty ones; with three
		// services of which one has an empty ID, two strings are kept.
		for (ServiceDescription serviceDescription : Proxy.PROXY.serviceManager.obtainListOfConfigurableService()) {
			if (!TextUtils.isEmpty(serviceDescription.getServiceGatewayID())) {
				params.add(Parameter.createStringParameter(serviceDescription.getServiceGatewayID()));
			}
		}

		// The payload is the count of collected IDs, then each ID, then the chosen service's
		// gateway ID, or an empty string when no service is given.
		final MIMMPCommand cmd = new MIMMPCommand(19,
						Parameter.createIntegerParameter(params.size()));
		for (final Parameter p : params) {
			cmd.appendParameter(p);
		}

		if (null != service) {
			cmd.appendParameter(Parameter.createStringParameter(service.getServiceGatewayID()));
		} else {
			cmd.appendParameter(Parameter.createStringParameter(""));
		}

		Proxy.PROXY.sendCommand(null, cmd);
		// present user immediate dialog
		Proxy.PROXY.serviceManager.showDialogWaiting();
	}

	/**
	 * Subscribe to an offer.
	 */
	public static final void subscribeOffer(final int offerID) {
		// Only sends the command; the local offer state changes when processOfferStatusUpdate
		// handles a status event.
		Proxy.PROXY.sendCommand(null,
						new MIMMPCommand(21, Parameter.createIntegerParameter(offerID)));
	}

	/**
	 * Unsubscribe to an offer.
	 */
	public static final void unSubscribeOffer(final int offerID, final String unsubscriptionComment) {
		// The comment is appended as a second parameter only when it is non-empty; null or ""
		// sends the offer ID alone.
		Proxy.PROXY.sendCommand(
			null,
			TextUtils.isEmpty(unsubscriptionComment) ? new MIMMPCommand(22,
							Parameter.createIntegerParameter(offerID)) : new MIMMPCommand(
							22,
							Parameter.createIntegerParameter(offerID),
							Parameter.createStringParameter(unsubscriptionComment)));
	}

	/**
	 * Process the MIMMP offer list event.
	 * 
	 * @param event the MIMMP event.
	 */
	public final void processGetOfferList(final MIMMPCommand event) {
		// Asserts run only when enabled; otherwise a null event fails at the first getParameter
		// call.
		assert null != event : "Event parameter must not be null";
		
		// Cleared first so the event replaces the previous offers rather than adding to them.
		this.offerList.clear();
		int paramIndex = 0;

		///title
		this.title = event.getParameter(paramIndex++).obtainStringValue();
		///NumberOfOffer
		this.numberOfOffer = event.getParameter(paramIndex++).obtainIntegerValue();
		// skip the next parameter
		paramIndex++;
		// Number of Offers in this event
		final int nbOfOffers = event.getParameter(paramIndex++).obtainIntegerValue();
		// Counts down only to repeat nbOfOffers times; paramIndex advances by 11 per offer, so
		// with two offers they are read from parameters 4–14 and 15–25, in event order. A count of
		// zero or less adds nothing.
		for (int i = nbOfOffers; --i >= 0;) {
			final int offerID						= event.getParameter(paramIndex++).obtainIntegerValue();
			final String groupName					= event.getParameter(paramIndex++).obtainStringValue();
			final int groupID						= event.getParameter(paramIndex++).obtainIntegerValue();
			final String offerTitle					= event.getParameter(paramIndex++).obtainStringValue();
			final String offerDescription			= event.getParameter(paramIndex++).obtainStringValue();
			final String tou						= event.getParameter(paramIndex++).obtainStringValue();
			final String touUrl						= event.getParameter(paramIndex++).obtainStringValue();
			final int offerSubscriptionState		= event.getParameter(paramIndex++).obtainIntegerValue();
			final long expireDate					= event.getParameter(paramIndex++).obtainLongValue();
			final int canSubscribe					= event.getParameter(paramIndex++).obtainIntegerValue();
			final int canUnsubscribe				= event.getParameter(paramIndex++).obtainIntegerValue();

			// The flags arrive as ints and only exactly 1 becomes true, so 0 and 2 both give
			// false.
			this.offerList.add(Offer.createSubscription(offerID, 
							groupName, 
							groupID,
							offerTitle, 
							offerDescription,
							tou,
							touUrl,
							offerSubscriptionState, 
							expireDate, 
							canSubscribe == 1, 
							canUnsubscribe == 1));
		}
		
		// Closes the waiting dialog opened by requestOffers before showing the list.
		Proxy.PROXY.serviceManager.getCurrentActivity().removeDialog(IxnevexActivity.DIALOG_WAITING);
		Proxy.PROXY.serviceManager.showDialogFramework(IxnevexActivity.DIALOG_SUBSCRIPTION_LIST);
	}

	/**
	 * Process the MIMMP offer status update command.
	 * 
	 * @param event the MIMMP command.
	 */
	public final void processOfferStatusUpdate(final MIMMPCommand event) {
		assert null != event : "Event parameter must not be null";
		
		int paramIndex = 0;

		final int offerID			= event.getParameter(paramIndex++).obtainIntegerValue();
		final String offerTitle		= event.getParameter(paramIndex++).obtainStringValue();

		final int subStatus			= event.getParameter(paramIndex++).obtainIntegerValue();
		final String statusMessage	= event.getParameter(paramIndex++).obtainStringValue();

		// update Offer List according to current operation
		final Offer currentOffer = getOfferByID(offerID);
		// An unknown offer ID leaves the list untouched, but the status message is still shown.
		if (null != currentOffer) {
			currentOffer.setOfferTitle(offerTitle);
			currentOffer.setSubscriptionState(subStatus);
			// Needed because the offer was changed in place, which the model cannot see on its
			// own.
			this.offerList.updateAll();
		}

		Proxy.PROXY.serviceManager.showToast(statusMessage, Toast.LENGTH_LONG);
	}

	/**
	 * Linear search over the model that returns the first offer with that ID, or null when none
	 * matches.
	 */
	public Offer getOfferByID(final int offerID) {
		final int numberOfOffer = this.offerList.getSize();
		
		for (int i = 0; i < numberOfOffer; i++) {
			final Offer current = this.offerList.getElement(i);
			if (current.getOfferID() == offerID) {
				return current;
			}
		}
		
		return null;
	}

}
