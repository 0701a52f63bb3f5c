package com.ixnevex.android.connection;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.AppTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Command 17: hidden (1) when the screen goes or after 60 s without interaction, shown (0) again when it comes back. */
@RunWith(AppTestRunner.class)
public class BackgroundTest {
	private static final String ALICE = "alice@example.com";
	private AppHost host;

	@After
	public void tearDown() {
		host.close();
	}

	private void waitForHidden(List<String> expected) {
		host.pumpUntil(() -> host.gateway.getCoreCommands().size() >= expected.size(), 10000);
		assertEquals(expected, host.gateway.getCoreCommands());
	}

	/** The screen goes off (the activity pauses) and comes back (it resumes); the change is sent 5 s later. */
	@Test
	public void screenOffAndOnSwitchTheHiddenStatus() throws Exception {
		host = new AppHost();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		host.pump(6000);
		ActivityController<?> main = host.activities.get(host.activities.size() - 1);
		main.pause().stop();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitForHidden(List.of("17 1"));
		main.restart().start().resume();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitForHidden(List.of("17 1", "17 0"));
	}

	/** 60 s after the last touch the client goes hidden; the next touch shows it again. */
	@Test
	public void inactivityHidesAndTouchShows() throws Exception {
		host = new AppHost();
		Activity main = ReconnectTest.signIn(host, ALICE, "alice-pass");
		host.pump(6000);
		touch(main);
		ShadowLooper.idleMainLooper(55, TimeUnit.SECONDS);
		host.pump(2000);
		assertEquals(List.of(), host.gateway.getCoreCommands());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		waitForHidden(List.of("17 1"));
		touch(main);
		waitForHidden(List.of("17 1", "17 0"));
	}

	private void touch(Activity activity) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		host.pump(100);
	}
}
