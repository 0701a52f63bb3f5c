/*
 * Drives the login screen's option menu. About and Help each open a dialog that is closed before
 * the next item is chosen. Settings starts CoreIMSettingsActivity, which the test then shows.
 */
package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixnevex.android.cores.im.core.CoreIMSettingsActivity;

import ixnevex.android.microsoft.wlm.R;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The login menu's about, help and settings entries. */
public class LoginMenuTest extends SignInSteps {
	@Test
	public void aboutHelpAndSettingsOpen() {
		menu(R.id.im_menu_login_about);
		host.waitForText("About", 2000);
		ShadowDialog.getLatestDialog().dismiss();
		menu(R.id.im_menu_login_help);
		host.waitForText("Help", 2000);
		host.click("OK");
		menu(R.id.im_menu_login_settings);
		// Robolectric records a started intent instead of launching it. The intent is taken from
		// the shadow application, its target is checked, and it is started by hand to reach the
		// settings screen.
		Intent settings = Shadows.shadowOf(app.getApplication()).getNextStartedActivity();
		assertEquals(CoreIMSettingsActivity.class.getName(), settings.getComponent().getClassName());
		host.start(settings);
		host.waitForText("Settings", 2000);
	}
}
