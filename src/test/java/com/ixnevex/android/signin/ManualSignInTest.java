package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnevex.android.cores.im.core.CoreIMActivity;

import ixnevex.android.microsoft.wlm.R;

import org.junit.Test;

/** Manual sign-in: the form's own checks, the terms of use, the auto sign-in prompt, loading, main. */
public class ManualSignInTest extends SignInSteps {
	@Test
	public void formChecksThenLoadingThenMainScreen() {
		signIn("alice", "alice-pass");
		host.waitForText("Please enter a valid e-mail address.", 2000);
		host.click("OK");
		signIn(ALICE, "");
		host.waitForText("Please enter your password.", 2000);
		host.click("OK");
		signIn(ALICE, "alice-pass");
		host.click("Accept");
		// The stand-in takes its lock per request: held, its answer waits while the loading screen is read.
		synchronized (host.gateway) {
			host.click("No");
			host.pumpUntil(() -> app.getCurrentScreen() != CoreIMActivity.SCREEN_LOGIN, 5000);
			assertEquals(CoreIMActivity.SCREEN_LOADING, app.getCurrentScreen());
			assertNotNull(app.findViewById(R.id.im_layout_screen_splash_loading));
		}
		waitForScreen(CoreIMActivity.SCREEN_MAIN);
		assertEquals(1, app.getCurrentTab());
		assertTrue(host.gateway.isSignedIn(ALICE));
	}
}
