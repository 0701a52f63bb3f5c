package com.ixnevex.android.profile;

import static com.ixnevex.android.profile.Steps.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixnevex.android.framework.ui.ixnevexWebBrowser.IxnevexWebBrowser;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.WithBob;

import ixnevex.android.microsoft.wlm.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** Tab 0: nickname, personal message and status, validated (125) or cancelled, as bob and the contact list header show them. */
public class ProfileTest extends WithBob {
	@Test
	public void validatedProfileIsKeptAndShownToContactCancelledOneIsNot() {
		Activity main = Steps.signIn(host);
		Steps.openProfile(host, main);
		Steps.text(main, R.id.wlm_profile_edit_nickname).setText("Not kept");
		// Cancel drops the typed nickname, so reopening the profile shows the one held since
		// sign-in.
		host.click("Cancel");
		Steps.openProfile(host, main);
		assertEquals("Alice", Steps.text(main, R.id.wlm_profile_edit_nickname).getText().toString());

		Steps.text(main, R.id.wlm_profile_edit_nickname).setText("Alice W.");
		Steps.text(main, R.id.wlm_profile_edit_personal_message).setText("Out for lunch");
		main.findViewById(R.id.wlm_profile_layout_status).performClick();
		host.waitForText("Away", 5000);
		host.clickRow("Away");
		host.click("OK");
		// Only the nickname (field 0) is waited for; the message (3) and status (2) are read right
		// after it without waiting, so the test relies on them having arrived by then.
		host.pumpUntil(() -> "Alice W.".equals(Steps.told(bob, ALICE, 0)), 10000);
		assertEquals("Out for lunch", Steps.told(bob, ALICE, 3));
		assertEquals("512", Steps.told(bob, ALICE, 2));
		Steps.openProfile(host, main);
		assertTrue(AppHost.texts(null).containsAll(List.of("Alice W.", "Out for lunch", "Away")));
	}

	@Test
	public void statusPickedThenCancelledIsNotSentByALaterValidation() {
		Activity main = Steps.signIn(host);
		Steps.openProfile(host, main);
		main.findViewById(R.id.wlm_profile_layout_status).performClick();
		host.waitForText("Busy", 5000);
		host.clickRow("Busy");
		// Cancel after picking Busy must keep that pick out of the later OK, which only changes
		// the message.
		host.click("Cancel");
		Steps.openProfile(host, main);
		Steps.text(main, R.id.wlm_profile_edit_personal_message).setText("Back soon");
		host.click("OK");
		host.pumpUntil(() -> "Back soon".equals(Steps.told(bob, ALICE, 3)), 10000);
		assertEquals(256, host.gateway.getStatus(ALICE));
	}

	@Test
	public void contactListHeaderShowsOwnProfileAndOpensMail() {
		Activity main = Steps.signIn(host);
		View header = main.findViewById(R.id.wlm_user_information_layout);
		// Waits until the header is shown with alice's nickname and message. The expected message
		// ends with a space, as the header shows it.
		host.pumpUntil(() -> header.isShown() && AppHost.texts(header).equals(List.of("Alice", "Hi, Alice here ")), 10000);
		Steps.openProfile(host, main);
		Steps.text(main, R.id.wlm_profile_edit_nickname).setText("Alice W.");
		Steps.text(main, R.id.wlm_profile_edit_personal_message).setText("Out for lunch");
		host.click("OK");
		host.pumpUntil(() -> header.isShown() && AppHost.texts(header).equals(List.of("Alice W.", "Out for lunch ")), 10000);

		// WLMActivity.clickOnUserInformation does nothing: the screen stays as it is, nothing is started.
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Cleared so that the null check below sees only starts caused by the header click.
		app.clearNextStartedActivities();
		List<String> before = AppHost.texts(null);
		header.performClick();
		host.pump(300);
		assertEquals(before, AppHost.texts(null));
		assertNull(app.getNextStartedActivity());
		// The mail icon's intent is read right after the click, without pumping, so the test
		// relies on it being recorded synchronously.
		main.findViewById(R.id.wlm_user_information_hotmail_icon).performClick();
		Intent mail = app.getNextStartedActivity();
		assertEquals(IxnevexWebBrowser.INTENT_IXNEVEX_VIEW, mail.getAction());
		// The browser intent's data is the string wlm_user_url.
		assertEquals(main.getString(R.string.wlm_user_url), mail.getDataString());
	}
}
