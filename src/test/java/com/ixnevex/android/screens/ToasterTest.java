package com.ixnevex.android.screens;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.ixnevex.android.host.AppHost;

import gateway.GatewayClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** In-app toaster (ManagerNotification) for a new message while the program is in front. */
@RunWith(AppTestRunner.class)
public class ToasterTest {
	private AppHost host;
	private GatewayClient bob;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		bob = new GatewayClient(AppHost.PORT);
		assertEquals(0, bob.signIn("bob@example.com", "bob-pass"));
	}

	@After
	public void tearDown() {
		bob.signOut();
		host.close();
	}

	@Test
	public void toasterShowsNewMessageAndOpensTheConversation() {
		Steps.signIn(host, "alice@example.com", "alice-pass", "No");
		bob.sendMessage("alice@example.com", "hello alice");
		host.waitForText("Bob says: hello alice", 15000);
		// The whole toaster is the button.
		((View) AppHost.find("Bob says: hello alice").getParent()).performClick();
		host.waitForText("hello alice", 5000);
	}
}
