package com.ixnevex.android.host;

import static org.junit.Assert.assertEquals;

import gateway.GatewayClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/** Tests where bob, alice's contact, is signed in on the stand-in through a second client. */
@RunWith(AppTestRunner.class)
public abstract class WithBob {
	protected AppHost host;
	protected GatewayClient bob;

	@Before
	public void signInBob() throws Exception {
		host = new AppHost();
		bob = new GatewayClient(AppHost.PORT);
		assertEquals(0, bob.signIn("bob@example.com", "bob-pass"));
	}

	@After
	public void signOutBob() {
		bob.signOut();
		host.close();
	}
}
