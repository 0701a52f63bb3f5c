/*
 * Checks that a message arriving while the program is stopped raises a status-bar notification,
 * and that tapping it goes through NotificationActivity to the conversation. The last activity is
 * paused and stopped before bob sends. The notification's pending intent is started directly,
 * NotificationActivity must finish at once, and the main activity is brought back to show the
 * message with the notification removed.
 */
package com.ixnevex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixnevex.android.framework.core.NotificationActivity;
import com.ixnevex.android.host.WithBob;
import com.ixnevex.android.services.im.wlm.WLMActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** Status-bar notification for a new message that comes while the program is in the background. */
public class StatusBarNotificationTest extends WithBob {
	@Test
	public void statusBarNotificationOpensTheConversation() {
		WLMActivity main = Steps.signIn(host, "alice@example.com", "alice-pass", "No");
		// Only the topmost activity is moved to the stopped state, which puts the program in the
		// background.
		host.activities.get(host.activities.size() - 1).pause().stop();
		host.pump(300);
		bob.sendMessage("alice@example.com", "are you there?");
		ShadowNotificationManager bar = Shadows.shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		host.pumpUntil(() -> bar.size() == 1, 15000);
		Notification shown = bar.getAllNotifications().get(0);
		assertTrue(shown.tickerText.toString().contains("are you there?"));

		// The pending intent's saved intent is what a tap would start.
		Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		Activity click = host.start(tap);
		assertTrue(click instanceof NotificationActivity);
		assertTrue(click.isFinishing());
		// The listener switched the program to the conversation and the notification went.
		host.activities.get(1).start().resume();
		host.waitForText("are you there?", 5000);
		assertEquals(0, bar.size());
	}
}
