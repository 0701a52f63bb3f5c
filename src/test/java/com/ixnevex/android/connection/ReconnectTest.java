package com.ixnevex.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.framework.core.IxnevexActivity;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.proxy.CoreCommunication;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.WithBob;

import org.junit.After;
import org.junit.Test;

public class ReconnectTest extends WithBob {
	private AppHost restarted;

	@After
	public void tearDown() {
		if (restarted != null) {
			restarted.close();
		}
	}

	static Activity signIn(AppHost host, String user, String password) {
		Activity shown = host.signIn(host.launch(), user, password, "Yes");
		host.pumpUntil(() -> host.gateway.isSignedIn(user), 15000);
		return shown;
	}

	/** Ends the program as a killed process does: no onDestroy, nothing of its memory survives. */
	static void killProcess() throws Exception {
		Proxy.PROXY.destroyProxy();
		CoreCommunication.CORE.destroy();
		Proxy.PROXY.serviceManager = null;
		java.lang.reflect.Field core = Proxy.class.getDeclaredField("currentGateCoreSessionId");
		core.setAccessible(true);
		core.set(Proxy.PROXY, null);
	}

	static ServiceDescription imService() {
		for (ServiceDescription sd : Proxy.PROXY.serviceManager.obtainListOfConfiguredService()) {
			if (sd.getLogin() != null && !sd.getLogin().isEmpty()) {
				return sd;
			}
		}
		return null;
	}

	/**
	 * Command 2 at a restart after a run that wasn't closed: event 4 gives the session back, and the
	 * login phases after it bring the main screen with the contact list and bob's presence.
	 */
	@Test
	public void restartAfterUnclosedRunReopensTheOldSession() throws Exception {
		Activity shown = signIn(host, "alice@example.com", "alice-pass");
		((IxnevexActivity<?>) shown).setStayAlertedMode();
		host.pumpUntil(() -> imService().getServiceSessionId() != 0, 10000);
		int sid = imService().getServiceSessionId();
		killProcess();
		restarted = new AppHost();
		CoreIMActivity<?, ?, ?> app = (CoreIMActivity<?, ?, ?>) restarted.launch();
		restarted.pumpUntil(() -> imService() != null && imService().getServiceConnectionStatus() == 1, 15000);
		assertEquals(sid, imService().getServiceSessionId());
		assertTrue(imService().isConnected);
		assertTrue(host.gateway.isSignedIn("alice@example.com"));
		// No password asked: the old session (same sid) ends on the main screen, not on loading.
		restarted.pumpUntil(() -> app.getCurrentScreen() == CoreIMActivity.SCREEN_MAIN, 15000);
		restarted.pumpUntil(() -> AppHost.texts(app.getWindow().getDecorView()).contains("Friends (1/2)"), 5000);
		assertEquals(sid, imService().getServiceSessionId());
		// Event 12: the gateway closes the service session; the client is signed out.
		assertTrue(host.gateway.closeSession("alice@example.com", false));
		restarted.pumpUntil(() -> imService().getServiceConnectionStatus() == 0 && imService().getServiceSessionId() == 0, 10000);
	}
}
