package com.ixnevex.android.connection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnevex.android.framework.proxy.ConnectionConfiguration;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.AppTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ixnevex.android.microsoft.wlm.R;

/** No network, roaming and a network change, as the connectivity service reports them. */
@RunWith(AppTestRunner.class)
public class NetworkTest {
	private static final String ALICE = "alice@example.com";
	private AppHost host;
	private AppHost restarted;

	@After
	public void tearDown() {
		if (restarted != null) {
			restarted.close();
		}
		host.close();
	}

	static NetworkInfo network(int type, boolean connected, boolean roaming) throws Exception {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo.class.getMethod("setRoaming", boolean.class).invoke(info, roaming);
		return info;
	}

	/** The phone's links: Wi-Fi and mobile, connected or not, the mobile one roaming or not. */
	static void links(boolean wifi, boolean mobile, boolean roaming) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi, false));
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile, roaming));
	}

	/**
	 * The operator build's settings, where roaming is checked and the gateway's policies apply
	 * (feature_cjm, config_roaming_mode); the program runs on a mobile link, as Wi-Fi is refused
	 * there without a user key.
	 */
	static void operatorBuild(boolean roaming) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ConnectionConfiguration.initialize(app);
		ConnectionConfiguration.setProperty("feature_cjm", "true");
		ConnectionConfiguration.setProperty("config_roaming_mode", "true");
		links(false, true, roaming);
	}

	/** The link goes while signed in: after 20 s the no-network message; when it comes back, polling goes on. */
	@Test
	public void noNetworkMessageThenPollingResumes() throws Exception {
		host = new AppHost();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		host.pump(3000);
		links(false, false, false);
		host.pump(3000);
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		String noNetwork = RuntimeEnvironment.getApplication().getString(R.string.proxyErrorNoNetwork);
		host.pumpUntil(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()), 10000);
		links(true, true, false);
		assertTrue(host.gateway.sendPopup(ALICE, "Back online", "Polled again", ""));
		host.pumpUntil(() -> WakeUpTest.notified("Back online"), 15000);
	}

	/** A phone without Wi-Fi, which has no Wi-Fi network information at all, signs in over its mobile link. */
	@Test
	public void phoneWithoutWifiSignsInOverMobile() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true, false));
		host = new AppHost();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
	}

	/** A run that fetches the gateway's roaming policy (not roaming), then a start while roaming. */
	private void roamingAtNextStart(String policy, boolean welcomeAdStored) throws Exception {
		operatorBuild(false);
		host = new AppHost();
		host.gateway.putAppParam("M_ROAMING_BLOCK", policy);
		host.launch();
		host.waitForText("Sign in", 15000);
		if (welcomeAdStored) {
			// The ad session of this run stores the welcome ad's image (zone 0) for the next start.
			File images = RuntimeEnvironment.getApplication().getDir("Advertising", Context.MODE_PRIVATE);
			host.pumpUntil(() -> new File(images, "Ad_im_0").isFile(), 15000);
		}
		ReconnectTest.killProcess();
		operatorBuild(true);
		restarted = new AppHost();
		restarted.launch();
	}

	/** M_ROAMING_BLOCK 1: the first connection while roaming is refused. */
	@Test
	public void roamingBlocksWhenThePolicySaysSo() throws Exception {
		roamingAtNextStart("1", false);
		restarted.waitForText("Your phone is roaming. The application cannot connect while roaming.", 15000);
		assertFalse(restarted.service.get().warnRoaming);
	}

	/** M_ROAMING_BLOCK 2: the connection goes ahead (the ad session brings its welcome ad), with the roaming warning flagged. */
	@Test
	public void roamingWarnsWhenThePolicySaysSo() throws Exception {
		roamingAtNextStart("2", true);
		restarted.waitForText("Welcome to the stand-in", 15000);
		assertTrue(restarted.service.get().warnRoaming);
		assertFalse(AppHost.texts(null).contains("Your phone is roaming. The application cannot connect while roaming."));
	}

	/** ConnectionMonitor sees the link change from mobile to Wi-Fi: the user is asked to sign in again. */
	@Test
	public void networkChangeAsksToSignInAgain() throws Exception {
		operatorBuild(false);
		host = new AppHost();
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_MOBILE, true, false)));
		host.pump(3000);
		links(true, false, false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(ConnectivityManager.TYPE_WIFI, true, false)));
		host.waitForText("Your network connection has changed. Please sign in again.", 10000);
	}
}
