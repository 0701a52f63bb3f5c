package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.host.AppHost;

import ixnevex.android.microsoft.wlm.R;

import org.junit.Test;

/** The sign-in status and the domain chosen on the login screen. */
public class LoginOptionsTest extends SignInSteps {
	@Test
	public void chosenStatusAndDomainSignIn() {
		app.findViewById(R.id.wlm_status_layout_login).performClick();
		pick("Busy");
		assertTrue(AppHost.texts(null).contains("Busy"));
		EditText user = app.findViewById(R.id.im_login_user_id);
		user.setText("alice");
		app.findViewById(R.id.im_layout_domains_list_login).performClick();
		pick("example.com");
		assertEquals(ALICE, user.getText().toString());
		((EditText) app.findViewById(R.id.im_login_password)).setText("alice-pass");
		app.findViewById(R.id.im_login_sign_in_button).performClick();
		host.pump(300);
		// Accept agrees to the terms of use, and No answers the auto sign-in prompt that follows.
		host.click("Accept");
		host.click("No");
		waitForScreen(CoreIMActivity.SCREEN_MAIN);
		assertEquals(768, host.gateway.getStatus(ALICE));
	}
}
