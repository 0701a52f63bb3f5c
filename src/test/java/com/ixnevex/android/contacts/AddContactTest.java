package com.ixnevex.android.contacts;

import static org.junit.Assert.assertFalse;

import ixnevex.android.microsoft.wlm.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** Adding a contact from the menu, with the code's own check of the address. */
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
	}
}
