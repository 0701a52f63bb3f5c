/*
 * Checks that a status message set through the service manager's request call, as a widget sets
 * it, reaches a watching contact and shows in the profile. Alice signs in, the request carries the
 * IM service's description, and the profile tab is opened only after bob has been told.
 */
package com.ixnevex.android.profile;

import static com.ixnevex.android.profile.Steps.ALICE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixnevex.android.host.WithBob;

import ixnevex.android.microsoft.wlm.R;

import java.util.List;

import org.junit.Test;

/** The status text a widget sets (ServiceManager.request -> CoreIMService.request -> 125). */
public class WidgetStatusTest extends WithBob {
	@Test
	public void statusMessageFromWidgetIsShownToContactAndInProfile() {
		Activity main = Steps.signIn(host);
		host.service.get().request(R.id.ISC_REQUEST_NEW_STATUS_MESSAGE, null,
				List.of(Steps.service(host).getServicedDescription()), "From the widget");
		// Polls bob's gateway client until the last value he was told for alice under presence
		// code 3 is the new text.
		host.pumpUntil(() -> "From the widget".equals(Steps.told(bob, ALICE, 3)), 10000);
		Steps.openProfile(host, main);
		assertEquals("From the widget", Steps.text(main, R.id.wlm_profile_edit_personal_message).getText().toString());
	}
}
