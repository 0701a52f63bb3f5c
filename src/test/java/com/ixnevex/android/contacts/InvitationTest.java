package com.ixnevex.android.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixnevex.android.host.AppHost;
import gateway.GatewayClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** Someone adds you: the invitation dialog, accepted, refused or left for later. */
@RunWith(AppTestRunner.class)
public class InvitationTest extends ContactsBase {
	@Test
	public void someoneAddsYouAndTheInvitationIsAccepted() {
		signIn(ALICE, "alice-pass");
		host.gateway.markPaid("dave@example.com");
		GatewayClient dave = other("dave@example.com", "dave-pass");
		dave.addContact(ALICE, "1");
		host.waitForText("dave@example.com added you to their contact list. Do you want to add them to yours?", 10000);
		host.click("Yes");
		host.pumpUntil(() -> host.gateway.getContacts(ALICE).containsKey("dave@example.com"), 10000);
		// Accepted without a group, the contact shows in no group: search finds it, online.
		search("dave");
		host.waitForText("Search results: \"dave\" (1)", 10000);
		host.waitForText("Dave", 10000);
	}

	@Test
	public void someoneAddsYouAndTheInvitationIsRefused() {
		signIn(ALICE, "alice-pass");
		dave().addContact(ALICE, "1");
		host.waitForText(ASKS, 10000);
		host.click("No");
		assertNull(AppHost.find(ASKS));
		host.pumpUntil(() -> host.gateway.getInvitations(ALICE).isEmpty(), 10000);
		assertFalse(host.gateway.getContacts(ALICE).containsKey("dave@example.com"));
	}

	@Test
	public void anInvitationLeftForLaterIsAskedAgainAtTheNextSignIn() {
		signIn(ALICE, "alice-pass");
		dave().addContact(ALICE, "1");
		host.waitForText(ASKS, 10000);
		host.click("Later");
		assertNull(AppHost.find(ASKS));
		// One tick of the client (2 s): whatever it would answer goes out before the sign-out.
		host.pump(3000);
		signInAgain("alice-pass");
		host.waitForText(ASKS, 10000);
		assertFalse(host.gateway.getContacts(ALICE).containsKey("dave@example.com"));
	}

	private static final String ASKS = "dave@example.com added you to their contact list. Do you want to add them to yours?";

	private GatewayClient dave() {
		host.gateway.markPaid("dave@example.com");
		return other("dave@example.com", "dave-pass");
	}
}
