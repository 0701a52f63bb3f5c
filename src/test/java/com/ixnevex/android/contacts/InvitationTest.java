package com.ixnevex.android.contacts;


import gateway.GatewayClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** Someone adds you: the invitation dialog, accepted. */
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
}
