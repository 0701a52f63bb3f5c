package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixnevex.android.cores.im.core.CoreIMActivity;

import org.junit.Test;

/** A wrong password: the gateway answers 4, the client shows its auth error on the login screen. */
public class WrongPasswordTest extends SignInSteps {
	@Test
	public void authErrorShownAndLoginScreenBack() {
		signIn(ALICE, "wrong");
		host.click("Accept");
		host.click("No");
		host.waitForText("Chat\nSign-in failed: the e-mail address or password is incorrect.", 20000);
		assertEquals(CoreIMActivity.SCREEN_LOGIN, app.getCurrentScreen());
		host.click("OK");
		assertFalse(host.gateway.isSignedIn(ALICE));
	}
}
