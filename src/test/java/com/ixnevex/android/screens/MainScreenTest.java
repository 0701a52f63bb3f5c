/*
 * Checks the signed-in main screen's help dialog and its mail tab, and the service manager's SMS
 * and mail hand-offs. The mail tab must produce an intent with the embedded browser's custom
 * action and the wlm_user_url string, which the package manager resolves to that browser. The SMS
 * and mail calls go through the shared proxy's service manager and must produce plain view intents
 * with smsto and mailto data.
 */
package com.ixnevex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.ui.ixnevexWebBrowser.IxnevexWebBrowser;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;
import com.ixnevex.android.services.im.wlm.WLMActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import ixnevex.android.microsoft.wlm.R;

/** The main screen's help and Hotmail tab; ServiceManager's SMS and mail hand-offs. */
public class MainScreenTest extends HostTest {
	@Test
	public void helpAndHotmailTabFromTheMainScreen() {
		WLMActivity main = Steps.signIn(host, "alice@example.com", "alice-pass", "No");
		Steps.menu(main, R.id.im_menu_contact_list_help);
		host.waitForText("Help", 5000);
		// The help text starts with the sign-in instructions, so only its start is matched.
		assertTrue(AppHost.texts(null).stream().anyMatch(t -> t.startsWith("Sign in with the e-mail address")));
		host.click("OK");
		// After OK the dialog's title must be gone from the visible texts.
		assertFalse(AppHost.texts(null).contains("Help"));

		// Tab 4 opens the mail site in the embedded browser.
		main.findViewById(R.id.ixnevexBtn4).performClick();
		Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IxnevexWebBrowser.INTENT_IXNEVEX_VIEW, web.getAction());
		assertEquals(main.getString(R.string.wlm_user_url), web.getDataString());
		// Resolution goes through the manifest, so this fails if the browser's intent filter stops
		// matching the custom action.
		assertEquals(IxnevexWebBrowser.class.getName(),
				web.resolveActivity(main.getPackageManager()).getClassName());
	}

	@Test
	public void smsAndMailGoToTheirApps() {
		host.launch();
		host.waitForText("Sign in", 10000);
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		// Launch may already have started activities; clearing them makes the next two reads the
		// SMS and then the mail intent.
		app.clearNextStartedActivities();
		// Not http: the embedded browser is on but these go to the apps that view them.
		Proxy.PROXY.serviceManager.smsTo("5550100");
		Intent sms = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:5550100", sms.getDataString());
		Proxy.PROXY.serviceManager.mailTo("bob@example.com");
		Intent mail = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:bob@example.com", mail.getDataString());
	}
}
