/*
 * Exercises the login screen's About and Help menu items and the standalone message dialog. The
 * help test taps a link in the help text, goes through the external-link warning with its
 * don't-show-again box ticked, and then checks both the stored preference and the view intent for
 * the link. The message dialog is started directly with a string resource extra and must finish on
 * OK.
 */
package com.ixnevex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.gui.ActivityMessageDialog;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ixnevex.android.microsoft.wlm.R;

/** About, help and its external-link warning, ActivityMessageDialog. */
public class LinksTest extends HostTest {
	@Test
	public void aboutShowsNameAndVersion() {
		Activity main = host.launch();
		host.waitForText("Sign in", 10000);
		Steps.menu(main, R.id.im_menu_login_about);
		host.waitForText("About", 5000);
		// About's text starts with the name and version on separate lines and goes on, so only its
		// start is matched.
		assertTrue(AppHost.texts(null).stream().anyMatch(t -> t.startsWith("Messenger\nVersion 1.0.0.0")));
	}

	@Test
	public void helpLinkWarnsKeepsTheBoxAndHandsTheLinkOn() {
		Activity main = host.launch();
		host.waitForText("Sign in", 10000);
		Steps.menu(main, R.id.im_menu_login_help);
		host.waitForText("Help", 5000);
		// The help text view is found through the visible string that contains More help; its
		// first URL span is the link tapped next.
		TextView help = (TextView) AppHost.find(AppHost.texts(null).stream()
				.filter(t -> t.contains("More help")).findFirst().get());
		URLSpan link = ((Spanned) help.getText()).getSpans(0, help.length(), URLSpan.class)[0];
		// Calling the span's onClick stands for the user's tap; the view intent is looked for only
		// after Continue.
		link.onClick(help);
		host.waitForText("Don't show this warning again", 5000);
		host.click("Don't show this warning again");
		host.click("Continue");
		// The box is kept: the user no longer wants the warning.
		assertFalse(Proxy.PROXY.serviceManager.getGlobalOpenLink());

		Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// The link's URL must go out unchanged as the view intent's data.
		assertEquals(link.getURL(), web.getDataString());
	}

	@Test
	public void messageDialogShowsItsStringAndFinishes() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMessageDialog.class);
		// The dialog is given a string resource id, not text, and shows that string's value.
		intent.putExtra(ActivityMessageDialog.BUNDLE_KEY_RES_TEXT_TO_DISPLAY, R.string.im_password_needed);
		Activity dialog = host.start(intent);
		host.waitForText(dialog.getString(R.string.im_password_needed), 5000);
		host.click("OK");
		assertTrue(dialog.isFinishing());
	}
}
