/*
 * Signs alice in, opens Bob's profile from his context menu, and checks that the dialog showing
 * his address also shows the labels, his name and his personal message.
 */
package com.ixnevex.android.contacts;

import static org.junit.Assert.assertTrue;

import com.ixnevex.android.host.AppHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** A contact's profile dialog from the context menu. */
@RunWith(AppTestRunner.class)
public class ProfileTest extends ContactsBase {
	@Test
	public void profileDialogShowsTheContact() {
		signIn(ALICE, "alice-pass");
		contextMenu("Bob", "View profile");
		host.waitForText("bob@example.com", 5000);
		// Collecting texts only under the root view of the address label keeps the check inside
		// the profile dialog, not the contact list behind it.
		List<String> texts = AppHost.texts(AppHost.find("bob@example.com").getRootView());
		assertTrue(texts.toString(), texts.containsAll(List.of("E-mail:", "Name:", "Bob", "Personal message:", "Bob at work")));
	}
}
