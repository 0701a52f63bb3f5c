/*
 * Checks the two exit paths from the contact list after alice signs in without auto sign-in. Back
 * raises the exit prompt, and keeping running starts the home screen while alice stays signed in
 * at the gateway. The exit menu item then moves the activity to the splash-end screen, finishes it
 * and signs alice out.
 */
package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.ixnevex.android.cores.im.core.CoreIMActivity;

import ixnevex.android.microsoft.wlm.R;

import org.junit.Test;
import org.robolectric.Shadows;

/** Exit from the contact list: back or the menu ask; hide goes home, exit signs out and finishes. */
public class ExitTest extends SignInSteps {
	@Test
	public void backHidesThenMenuExitCloses() {
		signInAlice("No");
		// Both the down and the up event are sent, as a real key press produces them.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.pump(300);
		host.click("Keep running in the background");
		Intent home = Shadows.shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(host.gateway.isSignedIn(ALICE));
		menu(R.id.im_menu_contact_list_exit);
		host.click("Sign out and exit");
		assertEquals(CoreIMActivity.SCREEN_SPLASH_END, app.getCurrentScreen());
		host.pumpUntil(app::isFinishing, 10000);
		host.pumpUntil(() -> !host.gateway.isSignedIn(ALICE), 10000);
	}
}
