/*
 * Checks that the rate-us screen is asked for on the second sign-in and that both its buttons
 * finish it. Alice signs in, signs out through the menu and signs in again with the password, and
 * the test waits for an intent naming CoreIMRateusActivity. That intent is started twice: Yes must
 * also start a view intent, and No must start nothing.
 */
package com.ixnevex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixnevex.android.cores.im.core.CoreIMRateusActivity;
import com.ixnevex.android.host.HostTest;
import com.ixnevex.android.services.im.wlm.WLMActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import ixnevex.android.microsoft.wlm.R;

/** Rate-us: CoreIMRateusActivity comes at the second sign-in (config_rateus_popup is on). */
public class RateUsTest extends HostTest {
	@Test
	public void secondSignInShowsRateUsWithBothButtons() {
		WLMActivity main = Steps.signIn(host, "alice@example.com", "alice-pass", "No");
		Steps.menu(main, R.id.im_menu_contact_list_sign_out);
		host.waitForText("Sign in", 10000);
		((EditText) main.findViewById(R.id.im_login_password)).setText("alice-pass");
		main.findViewById(R.id.im_login_sign_in_button).performClick();
		Intent rateUs = Steps.started(host, CoreIMRateusActivity.class, 15000);

		Activity screen = host.start(rateUs);
		host.click("Yes");
		assertTrue(screen.isFinishing());
		Intent market = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());

		// Starting the same intent again gives a fresh screen for the No path.
		screen = host.start(rateUs);
		host.click("No");
		assertTrue(screen.isFinishing());
		assertNull(Shadows.shadowOf(screen).getNextStartedActivity());
	}
}
