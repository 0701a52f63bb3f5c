package com.ixnevex.android.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * "Yes" at the auto sign-in prompt: each later start signs in by itself. The first of them signs in
 * with the password and asks for a token, which replaces the stored password; the next one signs
 * in with that token.
 */
public class AutoSignInTest extends SignInSteps {
	private final List<AppHost> starts = new ArrayList<>();

	private static ServiceDescription imService() {
		for (ServiceDescription sd : Proxy.PROXY.serviceManager.obtainListOfConfiguredService()) {
			if (sd.serviceType == 0) {
				return sd;
			}
		}
		return null;
	}

	@After
	@Override
	public void tearDown() {
		starts.forEach(AppHost::close);
		super.tearDown();
	}

	@Test
	public void laterStartsSignInByThemselvesThenWithTheToken() throws Exception {
		signInAlice("Yes");
		AppHost last = host;
		for (int start = 2; start <= 3; start++) {
			// From the third start on, only the token can sign in: the stored password is masked.
			ServiceDescription stored = imService();
			assertEquals(start == 3, !"alice-pass".equals(stored.getPassword()) && !TextUtils.isEmpty(stored.getToken()));
			// The program ends as Android ends it (the stand-in keeps running) and starts again.
			for (int i = last.activities.size(); --i >= 0;) {
				last.activities.get(i).pause().stop().destroy();
			}
			last.service.destroy();
			host.pump(300);
			last = new AppHost();
			starts.add(last);
			app = (CoreIMActivity<?, ?, ?>) last.launch();
			last.pumpUntil(() -> app.getCurrentScreen() == CoreIMActivity.SCREEN_MAIN, 20000);
			assertTrue(host.gateway.isSignedIn(ALICE));
		}
	}
}
