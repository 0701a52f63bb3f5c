package com.ixnevex.android.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;

import org.junit.Test;

import ixnevex.android.microsoft.wlm.R;

/** The framework's own dialogs (IxnevexActivity.onCreateDialog): the gateway error and the waiting dialog. */
public class DialogsTest extends HostTest {
	@Test
	public void globalGatewayErrorShowsItsMessageUntilOk() {
		Activity main = Steps.signIn(host, "alice@example.com", "alice-pass", "No");
		// A global error (event 13, first parameter set) with the code put in its text.
		assertTrue(host.gateway.sendError("alice@example.com", 1, 0, 1, 7, "The gateway closes for maintenance ({0}).", 7));
		host.waitForText("The gateway closes for maintenance (7).", 15000);
		host.click("OK");
		assertFalse(AppHost.texts(null).contains("The gateway closes for maintenance (7)."));
		// The global error ended the session: the sign-in screen is back.
		host.pumpUntil(() -> main.findViewById(R.id.im_tabmanager) == null, 5000);
	}

	@Test
	public void waitingDialogShowsWhileTheOffersAreFetched() {
		Activity main = host.launch();
		host.waitForText("Sign in", 10000);
		// dave needs a subscription: his sign-in fetches the offers (19), the waiting dialog meanwhile.
		((EditText) main.findViewById(R.id.im_login_user_id)).setText("dave@example.com");
		((EditText) main.findViewById(R.id.im_login_password)).setText("dave-pass");
		main.findViewById(R.id.im_login_sign_in_button).performClick();
		host.waitForText("Accept", 15000);
		host.click("Accept");
		host.waitForText("No", 15000);
		host.click("No");
		host.waitForText("Please wait\u2026", 15000);
		host.waitForText("Monthly pass", 15000);
		assertFalse(AppHost.texts(null).contains("Please wait\u2026"));
	}
}
