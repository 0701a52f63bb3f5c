package com.ixnevex.android.profile;

import static com.ixnevex.android.profile.Steps.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.WithBob;

import ixnevex.android.microsoft.wlm.R;

import java.util.List;

import org.junit.Test;

/** Tab 0: nickname, personal message and status, validated (125) or cancelled, as bob sees them. */
public class ProfileTest extends WithBob {
	@Test
	public void validatedProfileIsKeptAndShownToContactCancelledOneIsNot() {
		Activity main = Steps.signIn(host);
		Steps.openProfile(host, main);
		Steps.text(main, R.id.wlm_profile_edit_nickname).setText("Not kept");
		host.click("Cancel");
		Steps.openProfile(host, main);
		assertEquals("Alice", Steps.text(main, R.id.wlm_profile_edit_nickname).getText().toString());

		Steps.text(main, R.id.wlm_profile_edit_nickname).setText("Alice W.");
		Steps.text(main, R.id.wlm_profile_edit_personal_message).setText("Out for lunch");
		main.findViewById(R.id.wlm_profile_layout_status).performClick();
		host.waitForText("Away", 5000);
		host.clickRow("Away");
		host.click("OK");
		host.pumpUntil(() -> "Alice W.".equals(Steps.told(bob, ALICE, 0)), 10000);
		assertEquals("Out for lunch", Steps.told(bob, ALICE, 3));
		assertEquals("512", Steps.told(bob, ALICE, 2));
		Steps.openProfile(host, main);
		assertTrue(AppHost.texts(null).containsAll(List.of("Alice W.", "Out for lunch", "Away")));
	}
}
