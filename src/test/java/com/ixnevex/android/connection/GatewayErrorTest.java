package com.ixnevex.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.AppTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** M_SYSTEM_MESSAGE and the three ways of error event 13 (shown, service disconnected, global teardown). */
@RunWith(AppTestRunner.class)
public class GatewayErrorTest {
	private static final String ALICE = "alice@example.com";
	private AppHost host;

	@After
	public void tearDown() {
		host.close();
	}

	/** Events in the AppParam's M_SYSTEM_MESSAGE are handled as if the gateway sent them: a popup (25). */
	@Test
	public void systemMessageOfTheAppParamIsShown() throws Exception {
		host = new AppHost();
		host.gateway.putAppParam("M_SYSTEM_MESSAGE", "MIMMP301|0|#|25|0|3|System title|System text||");
		host.launch();
		host.pumpUntil(() -> WakeUpTest.notified("System title"), 10000);
	}

	/** Show only: the text is shown and the session stays. */
	@Test
	public void errorShownKeepsTheSession() throws Exception {
		host = new AppHost();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		assertTrue(host.gateway.sendError(ALICE, 0, 0, 1, 7, "Gateway says no", 7));
		host.waitForText("Gateway says no", 10000);
		assertEquals(1, ReconnectTest.imService().getServiceConnectionStatus());
		assertTrue(host.gateway.isSignedIn(ALICE));
	}

	/** Disconnect: the IM service is signed out, the core session stays. */
	@Test
	public void errorDisconnectSignsTheServiceOut() throws Exception {
		host = new AppHost();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		assertTrue(host.gateway.sendError(ALICE, 0, 1, 1, 7, "Service closed by the gateway", 7));
		host.waitForText("Service closed by the gateway", 10000);
		host.pumpUntil(() -> ReconnectTest.imService().getServiceConnectionStatus() == 0, 10000);
		assertFalse(Proxy.PROXY.isCoreIdEmpty());
	}

	/** Global: shown by the core, every service signed out and the core session forgotten. */
	@Test
	public void globalErrorTearsEverythingDown() throws Exception {
		host = new AppHost();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		assertTrue(host.gateway.sendError(ALICE, 1, 1, 1, 7, "Gateway going down", 7));
		host.waitForText("Gateway going down", 10000);
		host.pumpUntil(() -> Proxy.PROXY.isCoreIdEmpty(), 10000);
		assertEquals(0, ReconnectTest.imService().getServiceConnectionStatus());
		assertEquals(0, ReconnectTest.imService().getServiceSessionId());
		assertEquals("", Proxy.obtainInformation("CoreSession"));
	}
}
