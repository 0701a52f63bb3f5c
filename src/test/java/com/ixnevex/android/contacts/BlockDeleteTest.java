/*
 * Drives one contact-list session through block, unblock, delete, and delete-and-block from the
 * context menu, answering each confirmation dialog in turn. Outcomes are checked at the gateway
 * stub's contact and blocked lists and in the shown texts.
 */
package com.ixnevex.android.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnevex.android.host.AppHost;
import gateway.GatewayClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** Block, unblock, delete and delete-and-block from the context menu, with the confirmations. */
@RunWith(AppTestRunner.class)
public class BlockDeleteTest extends ContactsBase {
	@Test
	public void blockUnblockDeleteAndDeleteAndBlockAfterConfirmation() {
		// Bob signs in through his own client first, so his presence can be followed as Alice
		// blocks and unblocks him.
		GatewayClient bob = other("bob@example.com", "bob-pass");
		signIn(ALICE, "alice-pass");
		// Waiting for this header makes sure the list is loaded before any context menu opens.
		host.waitForText("Friends (1/2)", 5000);

		contextMenu("Bob", "Block");
		host.waitForText("Block this contact? They will not be able to see your status or send you messages.", 5000);
		host.click("Yes");
		assertTrue(presenceBecomes(bob, GatewayClient.OFFLINE));
		contextMenu("Bob", "Unblock");
		assertTrue(presenceBecomes(bob, GatewayClient.ONLINE));

		contextMenu("Bob", "Delete");
		host.waitForText("Delete this contact from your contact list?", 5000);
		host.click("Yes");
		host.waitForText("Do you also want to block this contact?", 5000);
		// No deletes Bob without blocking him.
		host.click("No");
		host.pumpUntil(() -> !AppHost.texts(null).contains("Bob"), 10000);
		assertFalse(host.gateway.getContacts(ALICE).containsKey("bob@example.com"));

		contextMenu("Carol", "Delete");
		host.waitForText("Delete this contact from your contact list?", 5000);
		host.click("Yes");
		host.waitForText("Do you also want to block this contact?", 5000);
		// Yes both deletes and blocks Carol.
		host.click("Yes");
		host.pumpUntil(() -> !AppHost.texts(null).contains("Carol"), 10000);
		assertFalse(host.gateway.getContacts(ALICE).containsKey("carol@example.com"));
		assertTrue(host.gateway.getBlocked(ALICE).contains("carol@example.com"));
		// Bob was unblocked and then deleted with No, so he must not be on the blocked list.
		assertFalse(host.gateway.getBlocked(ALICE).contains("bob@example.com"));
	}
}
