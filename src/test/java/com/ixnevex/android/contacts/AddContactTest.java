package com.ixnevex.android.contacts;

import static org.junit.Assert.assertFalse;

import android.view.View;
import gateway.GatewayClient;
import ixnevex.android.microsoft.wlm.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** Adding a contact from the menu (with the code's own check of the address), the empty list and the context menu. */
@RunWith(AppTestRunner.class)
public class AddContactTest extends ContactsBase {
	@Test
	public void addContactFromTheMenuChecksTheAddress() {
		signIn(ALICE, "alice-pass");
		menu(R.id.im_menu_contact_list_add_contact);
		dialogText("dave at example.com");
		host.click("Add");
		host.waitForText("Please enter a valid e-mail address.", 5000);
		host.click("OK");
		assertFalse(host.gateway.getContacts(ALICE).containsKey("dave@example.com"));

		menu(R.id.im_menu_contact_list_add_contact);
		dialogText("dave@example.com");
		host.click("Add");
		host.pumpUntil(() -> host.gateway.getContacts(ALICE).containsKey("dave@example.com"), 10000);
		// Added without a group (getDefaultGroup), the contact shows in no group: search finds it.
		search("dave");
		host.waitForText("Search results: \"dave\" (1)", 10000);
		host.waitForText("Dave", 10000);

		// A short local part and a long top-level domain are valid addresses too.
		menu(R.id.im_menu_contact_list_add_contact);
		dialogText("jo@example.museum");
		host.click("Add");
		host.pumpUntil(() -> host.gateway.getContacts(ALICE).containsKey("jo@example.museum"), 10000);
	}

	@Test
	public void addContactByTappingTheEmptyList() {
		host.gateway.markPaid("dave@example.com");
		signIn("dave@example.com", "dave-pass");
		contextMenu("Carol", "Delete");
		host.click("Yes");
		host.waitForText("Do you also want to block this contact?", 5000);
		host.click("No");
		View empty = main.findViewById(R.id.im_layout_screen_contact_list_empty);
		host.pumpUntil(empty::isShown, 10000);
		empty.performClick();
		dialogText(ALICE);
		host.click("Add");
		host.pumpUntil(() -> host.gateway.getContacts("dave@example.com").containsKey(ALICE), 10000);
		host.pumpUntil(() -> !empty.isShown(), 5000);
	}

	@Test
	public void addAGroupChatParticipantFromTheContextMenu() {
		host.gateway.markPaid("dave@example.com");
		other("dave@example.com", "dave-pass");
		GatewayClient bob = other("bob@example.com", "bob-pass");
		signIn(ALICE, "alice-pass");
		bob.send(123, bob.openConversation(ALICE, "dave@example.com"), "meet dave");
		main.findViewById(R.id.ixnevexBtn2).performClick();
		tap("Group conversation (2)");
		host.waitForText("meet dave", 10000);
		main.findViewById(R.id.im_layout_screen_conversation_info_user).performClick();
		host.waitForText("Participants", 5000);
		tap("dave@example.com");
		// A participant outside the list is offered only Add.
		tap("Add to contacts");
		host.pumpUntil(() -> host.gateway.getContacts(ALICE).containsKey("dave@example.com"), 10000);
	}
}
