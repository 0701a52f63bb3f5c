package com.ixnevex.android.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ixnevex.android.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Core events pushed by the gateway (acks 14/15, polling interval 16, popup 25) and the TCP
 * wake-up channel (HELO/OK, PING, WVCI making the client poll).
 */
@RunWith(AppTestRunner.class)
public class WakeUpTest {
	private static final String ALICE = "alice@example.com";
	private AppHost host;

	@After
	public void tearDown() {
		host.close();
	}

	static boolean notified(String title) {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : Shadows.shadowOf(manager).getAllNotifications()) {
			if (n.tickerText != null && title.contentEquals(n.tickerText)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void wakeUpChannelMakesTheClientPollAfterPollingStops() throws Exception {
		host = new AppHost();
		host.gateway.enableWakeUp();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		// HELO answered by OK puts the channel in use: the client then sends PING each interval.
		host.pumpUntil(() -> host.gateway.getWakeUpPings() > 0, 15000);
		// Event 14: each id is acknowledged with a command 15.
		assertTrue(host.gateway.requestAcks(ALICE, 7, 9));
		host.pumpUntil(() -> host.gateway.getAcks().containsAll(java.util.List.of(7, 9)), 10000);
		// Event 16: no more regular polls, so a popup (25) waits at the gateway...
		assertTrue(host.gateway.setPollingInterval(ALICE, 3600000));
		host.pump(4500);
		assertTrue(host.gateway.sendPopup(ALICE, "Wake title", "Wake text", host.gateway.getBaseUrl() + "/popup"));
		host.pump(5000);
		assertFalse(notified("Wake title"));
		// ...until WVCI on the wake-up channel makes the client poll.
		assertTrue(host.gateway.wakeUp(ALICE));
		host.pumpUntil(() -> notified("Wake title"), 10000);
	}

	/** The wake-up channel breaks at the gateway's side: the client reports it closed with command 24. */
	@Test
	public void brokenWakeUpChannelIsReportedClosed() throws Exception {
		host = new AppHost();
		host.gateway.enableWakeUp();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		host.pumpUntil(() -> host.gateway.getWakeUpPings() > 0, 15000);
		assertTrue(host.gateway.dropWakeUp(ALICE));
		host.pumpUntil(() -> host.gateway.getCoreCommands().contains("24"), 10000);
	}
}
