package com.ixnevex.android.profile;

import static com.ixnevex.android.profile.Steps.ALICE;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ixnevex.android.host.AppHost;

import gateway.GatewayClient;

import ixnevex.android.microsoft.wlm.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** The status text a widget sets (ServiceManager.request -> CoreIMService.request -> 125). */
@RunWith(AppTestRunner.class)
public class WidgetStatusTest {
	private AppHost host;
	private GatewayClient bob;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		bob = new GatewayClient(AppHost.PORT);
		assertEquals(0, bob.signIn("bob@example.com", "bob-pass"));
	}

	@After
	public void tearDown() {
		bob.signOut();
		host.close();
	}

	@Test
	public void statusMessageFromWidgetIsShownToContactAndInProfile() {
		Activity main = Steps.signIn(host);
		host.service.get().request(R.id.ISC_REQUEST_NEW_STATUS_MESSAGE, null,
				List.of(Steps.service(host).getServicedDescription()), "From the widget");
		host.pumpUntil(() -> "From the widget".equals(Steps.told(bob, ALICE, 3)), 10000);
		Steps.openProfile(host, main);
		assertEquals("From the widget", Steps.text(main, R.id.wlm_profile_edit_personal_message).getText().toString());
	}
}
