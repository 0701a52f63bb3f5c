package com.ixnevex.android.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixnevex.android.framework.core.RebootFinishBroadcastReceiver;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.AppTestRunner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** ServiceManager's life: it stops a second after its last client goes, and a reboot binds it. */
@RunWith(AppTestRunner.class)
public class ServiceLifeTest {
	private AppHost host;

	@After
	public void tearDown() {
		host.close();
	}

	private static boolean bound(List<ServiceConnection> connections) {
		for (ServiceConnection c : connections) {
			if (c instanceof RebootFinishBroadcastReceiver) {
				return true;
			}
		}
		return false;
	}

	/** config_background_mode is off: once the activities have unbound, the service stops itself 1 s later. */
	@Test
	public void serviceStopsOneSecondAfterTheLastUnbind() throws Exception {
		host = new AppHost();
		host.launch();
		host.waitForText("Sign in", 10000);
		Application app = RuntimeEnvironment.getApplication();
		for (int i = host.activities.size(); --i >= 0;) {
			host.activities.get(i).pause().stop().destroy();
		}
		host.activities.clear();
		host.pump(200);
		assertTrue(Shadows.shadowOf(app).getBoundServiceConnections().isEmpty());
		host.service.unbind(); // the platform calls onUnbind when the last client has gone
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		host.pump(100);
		assertFalse(Shadows.shadowOf(host.service.get()).isStoppedBySelf());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		host.pumpUntil(() -> Shadows.shadowOf(host.service.get()).isStoppedBySelf(), 5000);
	}

	/** BOOT_COMPLETED binds ServiceManager until a minute after its proxy is initialized. */
	@Test
	public void bootCompletedBindsTheServiceForAMinute() throws Exception {
		host = new AppHost();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.pumpUntil(() -> bound(Shadows.shadowOf(app).getBoundServiceConnections()) && host.service.get().proxyInitialized, 15000);
		host.pump(2000); // the receiver is told right after the initialization ends, and starts its minute
		ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
		host.pump(200);
		assertTrue(bound(Shadows.shadowOf(app).getBoundServiceConnections()));
		ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
		host.pumpUntil(() -> bound(Shadows.shadowOf(app).getUnboundServiceConnections()), 5000);
		assertFalse(bound(Shadows.shadowOf(app).getBoundServiceConnections()));
	}
}
