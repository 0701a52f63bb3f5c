package com.ixnevex.android.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixnevex.android.framework.core.LaunchMainActivity;
import com.ixnevex.android.framework.core.ServiceManager;
import com.ixnevex.android.framework.proxy.AppParam;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;
import com.ixnevex.android.services.im.wlm.WLMActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: LaunchMainActivity binds ServiceManager, which fetches AppParam from the
 * gateway stand-in and shows WLMActivity's login screen. Also the README's start command: it
 * prints what the screen shows and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends HostTest {
	@Test
	public void launcherShowsLoginScreenWithAppParamFromGateway() throws Exception {
		Activity shown = host.launch();
		assertTrue(shown instanceof WLMActivity);
		host.waitForText("Sign in", 10000);
		List<String> texts = AppHost.texts(shown.getWindow().getDecorView());
		System.out.println("Screen shows: " + texts);
		AppHost.screenshot(shown, new File("target/start.png"));
		assertTrue(texts.contains("example.com"));
		// AppParam came from the stand-in: its transport event names the stand-in's own endpoint.
		assertTrue(AppParam.APP_PARAM.get("M_EP_MIMMP_TRANSPORT").contains("/mimmp"));
	}

	/** Left before the proxy is ready, the launcher lets the service go and no longer waits for the proxy. */
	@Test
	public void launcherLeftBeforeTheProxyIsReadyReleasesTheService() throws Exception {
		host.pumpUntil(() -> host.service.get().proxyInitialized, 10000);
		host.service.get().proxyInitialized = false; // as while the proxy is still being set up
		ActivityController<LaunchMainActivity> launcher = Robolectric.buildActivity(LaunchMainActivity.class).setup();
		launcher.pause().stop().destroy();
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		Field waiting = ServiceManager.class.getDeclaredField("proxyIntializedListeners");
		waiting.setAccessible(true);
		assertFalse(((List<?>) waiting.get(host.service.get())).contains(launcher.get()));
	}
}
