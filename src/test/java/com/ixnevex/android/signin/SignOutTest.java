package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;

import com.ixnevex.android.cores.im.core.CoreIMActivity;

import ixnevex.android.microsoft.wlm.R;

import org.junit.Test;

/** Cancel while loading and sign-out from the menu return to the login screen. */
public class SignOutTest extends SignInSteps {
	@Test
	public void cancelWhileLoadingAndSignOutGoBackToLogin() {
		signIn(ALICE, "alice-pass");
		host.click("Accept");
		synchronized (host.gateway) { // the stand-in's answer waits on its lock: still loading
			host.click("No");
			menu(R.id.im_menu_loading_cancel);
		}
		assertEquals(CoreIMActivity.SCREEN_LOGIN, app.getCurrentScreen());
		signIn(ALICE, "alice-pass");
		waitForScreen(CoreIMActivity.SCREEN_MAIN);
		menu(R.id.im_menu_contact_list_sign_out);
		assertEquals(CoreIMActivity.SCREEN_LOGIN, app.getCurrentScreen());
		host.pumpUntil(() -> !host.gateway.isSignedIn(ALICE), 10000);
		// The address typed is remembered, the password is not.
		host.waitForText(ALICE, 2000);
		host.waitForText("Password", 2000);
	}
}
