package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.host.AppHost;

import gateway.GatewayClient;

import ixnevex.android.microsoft.wlm.R;

import org.junit.Test;

/**
 * Cancel while loading and sign-out from the menu return to the login screen, and leave the
 * account signed out at the gateway, as bob (its contact, through GatewayClient) sees it.
 */
public class SignOutTest extends SignInSteps {
	@Test
	public void cancelWhileLoadingAndSignOutGoBackToLogin() {
		GatewayClient bob = new GatewayClient(AppHost.PORT);
		assertEquals(0, bob.signIn("bob@example.com", "bob-pass"));
		signIn(ALICE, "alice-pass");
		host.click("Accept");
		synchronized (host.gateway) { // the stand-in's answer waits on its lock: still loading
			host.click("No");
			menu(R.id.im_menu_loading_cancel);
		}
		assertEquals(CoreIMActivity.SCREEN_LOGIN, app.getCurrentScreen());
		// The sign-in already on its way opens a session; its answer has the program close it (10).
		host.pumpUntil(() -> bob.poll().stream().anyMatch(e -> e.command() == 120 && ALICE.equals(e.str(3))
				&& e.num(8) == GatewayClient.ONLINE), 10000);
		host.pumpUntil(() -> bob.presenceOf(ALICE) == GatewayClient.OFFLINE && !host.gateway.isSignedIn(ALICE), 10000);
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
