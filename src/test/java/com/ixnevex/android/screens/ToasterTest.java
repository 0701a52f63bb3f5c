package com.ixnevex.android.screens;

import android.view.View;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.WithBob;

import org.junit.Test;

/** In-app toaster (ManagerNotification) for a new message while the program is in front. */
public class ToasterTest extends WithBob {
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
