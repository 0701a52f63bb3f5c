package com.ixnevex.android.contacts;

import static org.junit.Assert.assertTrue;

import com.ixnevex.android.host.AppHost;
import ixnevex.android.microsoft.wlm.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.ixnevex.android.host.AppTestRunner;

/** The contact list with groups, sorted and shown as the settings say, and the local search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h640dp") // a phone's height: below the user's own header, every group's rows are in view
public class ContactListTest extends ContactsBase {
	@Test
	public void contactListIsSortedAndShownAsTheSettingsSayAndSearched() {
		other("bob@example.com", "bob-pass");
		signIn(ALICE, "alice-pass");
		host.waitForText("Friends (1/2)", 5000);
		assertTrue(AppHost.texts(null).contains("Work (0/1)"));

		search("car");
		host.waitForText("Search results: \"car\" (1)", 5000);

		settings(R.id.wlm_settings_sort_contacts_by_status, R.id.wlm_settings_show_contacts_by_email);
		host.waitForText("bob@example.com", 5000);
		List<String> texts = AppHost.texts(null);
		assertTrue(texts.toString(), texts.contains("Online (1)") && texts.contains("Offline (1)") && !texts.contains("Friends (1/2)"));

		settings(R.id.wlm_settings_sort_contacts_by_group, R.id.wlm_settings_show_offline_contacts,
				R.id.wlm_settings_show_contacts_by_nickname);
		host.waitForText("Friends (1/2)", 5000);
		host.pumpUntil(() -> !AppHost.texts(null).contains("Carol"), 5000);
		assertTrue(AppHost.texts(null).contains("Bob"));
	}
}
