/*
 * Checks that settings saved from the contact list's settings screen are kept and take effect. It
 * flips the new-message sound box from its current state, chooses to name contacts by e-mail
 * address, saves, and then sees bob listed by address. Reopening the screen must show both choices
 * as saved.
 */
package com.ixnevex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;
import com.ixnevex.android.services.im.wlm.WLMActivity;

import org.junit.Test;

import ixnevex.android.microsoft.wlm.R;

/** Settings (menu Settings -> CoreIMSettingsActivity with the global and WLM settings). */
public class SettingsTest extends HostTest {
	@Test
	public void savedSettingsAreKeptAndAct() {
		WLMActivity main = Steps.signIn(host, "alice@example.com", "alice-pass", "No");
		// Bob must be listed before the change, so the address shown later comes from the new
		// setting.
		host.waitForText("Bob", 10000);
		Steps.menu(main, R.id.im_menu_contact_list_settings);
		Activity settings = host.startNext(main);
		host.waitForText("Sound for new messages", 5000);
		// The starting state is read rather than assumed, so the check holds whatever the default
		// is.
		boolean sound = ((CheckBox) AppHost.find("Sound for new messages")).isChecked();
		host.click("Sound for new messages");
		host.click("E-mail address");
		host.click("Save");
		assertTrue(settings.isFinishing());
		// The contact list now names contacts by their address.
		host.waitForText("bob@example.com", 5000);

		Steps.menu(main, R.id.im_menu_contact_list_settings);
		host.startNext(main);
		host.waitForText("Sound for new messages", 5000);
		assertEquals(!sound, ((CheckBox) AppHost.find("Sound for new messages")).isChecked());
		assertTrue(((RadioButton) AppHost.find("E-mail address")).isChecked());
	}
}
