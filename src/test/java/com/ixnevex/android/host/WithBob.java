package com.ixnevex.android.host;

import static org.junit.Assert.assertEquals;

import gateway.GatewayClient;

import org.junit.After;
import org.junit.Before;

/** Tests where bob, alice's contact, is signed in on the stand-in through a second client. */
public abstract class WithBob extends HostTest {
	protected GatewayClient bob;

	@Before
	public void signInBob() throws Exception {
		bob = new GatewayClient(AppHost.PORT);
		assertEquals(0, bob.signIn("bob@example.com", "bob-pass"));
	}

	@After
	public void signOutBob() {
		bob.signOut();
	}
}
