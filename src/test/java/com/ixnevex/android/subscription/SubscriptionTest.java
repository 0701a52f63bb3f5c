package com.ixnevex.android.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixnevex.android.framework.subscription.SubscriptionManager;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;

import ixnevex.android.microsoft.wlm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Subscription offers: dave@example.com needs a subscription. Sign-in answers "not subscribed" (3),
 * the client fetches the offers (19 -> 20) and shows them; subscribe (21) and unsubscribe (22) are
 * answered by 23. The stand-in's billing answers unpaid unless the test marks the account paid.
 */
public class SubscriptionTest extends HostTest {
	private static final String DAVE = "dave@example.com";

	@Test
	public void notSubscribedAccountGetsOfferList() {
		host.signIn(host.launch(), DAVE, "dave-pass", "No");
		host.waitForText("Monthly pass", 15000);
		assertTrue(AppHost.texts(null).containsAll(java.util.List.of("Chat subscriptions", "Messaging :",
				"Unlimited messaging for 30 days", "Day pass", "Unlimited messaging for 24 hours")));
		assertFalse(host.gateway.isSignedIn(DAVE));
	}

	@Test
	public void offerDialogsSendCommandsAndShowAnswers() {
		host.signIn(host.launch(), DAVE, "dave-pass", "No");
		host.waitForText("Monthly pass", 15000);
		// Unpaid: the subscribe request is answered with an error and nothing is subscribed.
		subscribe("Monthly pass", "Renews every month until cancelled.");
		waitForToast("Payment can't be taken by this stand-in; nothing was subscribed");
		assertEquals(SubscriptionManager.STATE_SUBSCRIPTION_ERROR, offer(1));
		assertFalse(host.gateway.isSignedIn(DAVE));
		// Paid by the test: subscribed offers open the information or the unsubscribe dialog.
		host.gateway.markPaid(DAVE);
		subscribe("Day pass", "Does not renew.");
		waitForToast("Already subscribed");
		assertEquals(SubscriptionManager.STATE_SUBSCRIBED, offer(2));
		host.clickRow("Day pass");
		host.waitForText("Subscription details", 5000);
		assertTrue(AppHost.texts(null).stream().anyMatch(t -> t.startsWith("Expires on ")));
		host.click("Back");
		subscribe("Monthly pass", "Renews every month until cancelled.");
		waitForToast("Already subscribed");
		host.clickRow("Monthly pass");
		host.waitForText("Messaging", 5000);
		((EditText) AppHost.find("Unlimited messaging for 30 days").getRootView()
				.findViewById(R.id.ixnevex_dialog_confirm_unsubscription_user_comment)).setText("too dear");
		host.click("Unsubscribe");
		waitForToast("Unsubscribed");
		assertEquals(SubscriptionManager.STATE_UNSUBSCRIBED, offer(1));
	}

	@Test
	public void paidAccountSignsIn() {
		Activity shown = host.launch();
		host.signIn(shown, DAVE, "dave-pass", "No");
		host.waitForText("Monthly pass", 15000);
		host.click("Close");
		host.click("OK");
		host.gateway.markPaid(DAVE);
		((EditText) shown.findViewById(R.id.im_login_password)).setText("dave-pass");
		shown.findViewById(R.id.im_login_sign_in_button).performClick();
		host.pumpUntil(() -> host.gateway.isSignedIn(DAVE), 15000);
		host.waitForText("Carol", 15000);
		assertFalse(AppHost.texts(null).contains("Monthly pass"));
	}

	/** Opens the offer's subscribe dialog, checks its terms and agrees. */
	private void subscribe(String title, String terms) {
		host.clickRow(title);
		host.waitForText(terms, 5000);
		host.click("Subscribe");
	}

	private void waitForToast(String text) {
		host.pumpUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private static int offer(int id) {
		return SubscriptionManager.SUBSCRIPTION_MANAGER.getOfferByID(id).getSubscriptionState();
	}
}
