/*
 * Runs the signed-in program under Robolectric against the host's gateway and checks each ad path
 * from screen to server. Image zones must be filled, a restart must open on the splash and popup
 * ads, and clicks must start browse or call intents whose counters reach the gateway. Expired ads
 * must be fetched again and week-old stored files removed, the ad policy must alternate two
 * third-party banners, and a pushed ad must become a notification whose open and delete intents
 * call the ad server. restart replaces the shared host, so every later call in that test goes to
 * the new one.
 */
package com.ixnevex.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;

import ixnevex.android.microsoft.wlm.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import gateway.Ads;

/**
 * Ads against the stand-in's ad server (stubs/gateway/ads.txt): zone 0 popup "Welcome to the
 * stand-in" (Visit = browse), zone 2 banner (Open = browse), zone 3 app name (Call 5550100), zone 4.
 */
public class AdsTest extends HostTest {
	/**
	 * Ad links served by the gateway point back at the loopback server on AppHost.PORT, so
	 * expected intent data is built from this prefix.
	 */
	private static final String BASE = "http://127.0.0.1:" + AppHost.PORT;

	private Activity signIn() {
		// The tab manager only exists on the main screen, so waiting for it keeps later lookups of
		// main-screen ad zones from racing the sign-in.
		Activity a = host.signIn(host.launch(), "alice@example.com", "alice-pass", "No");
		host.pumpUntil(() -> a.findViewById(R.id.im_tabmanager) != null, 20000);
		return a;
	}

	/** Waits until the view shows an image on screen. */
	private ImageView shown(Activity a, int id) {
		// Visibility alone is not enough: the wait also needs a BitmapDrawable with a non-null
		// bitmap, so it ends only once the image has really loaded.
		host.pumpUntil(() -> {
			ImageView v = a.findViewById(id);
			return v != null && v.getVisibility() == View.VISIBLE && v.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
		}, 15000);
		return a.findViewById(id);
	}

	/** Ends the program and starts it again on the same device against a fresh stand-in. */
	private Activity restart() throws Exception {
		// The device's private folders survive the new host, which the splash ad and the
		// stale-file check depend on.
		host.close();
		host = new AppHost();
		return host.launch();
	}

	/** The intents the program started since the last call. */
	private static List<Intent> started() {
		List<Intent> out = new ArrayList<>();
		// getNextStartedActivity removes each intent it returns, so this drains the queue; a call
		// whose result is ignored clears intents left by earlier steps.
		for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			out.add(i);
		}
		return out;
	}

	private static boolean startedWith(List<Intent> intents, String action, String data) {
		// String.valueOf turns a null data Uri into "null", so such intents simply fail to match
		// instead of throwing.
		return intents.stream().anyMatch(i -> action.equals(i.getAction()) && data.equals(String.valueOf(i.getData())));
	}

	@Test
	public void adsShownInBannerAndAppNameZonesThenSplashAndPopupOnNextStart() throws Exception {
		Activity a = signIn();
		shown(a, R.id.im_screen_main_advertising_banner);
		shown(a, R.id.im_screen_main_advertising_app_name);

		// The next start opens on the splash ad (zone 4) until it is skipped or 10 s pass.
		a = restart();
		shown(a, R.id.im_splash_advertising);
		// After a second the current screen must still be the splash, showing it does not move on
		// by itself at once.
		host.pump(1000);
		assertEquals(CoreIMActivity.SCREEN_SPLASH_ADVERTISING_START, ((CoreIMActivity<?, ?, ?>) a).getCurrentScreen());
		host.waitForText("Welcome to the stand-in", 10000);
		// The root of the Visit button is the popup's own window, so the image and Close are
		// looked up there rather than in the activity.
		View popup = AppHost.find("Visit").getRootView();
		ImageView image = popup.findViewById(R.id.ixnevexDialogAdvertisingPopupImage);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertTrue(AppHost.texts(popup).contains("Close"));
		host.click("Close");
		host.click("Skip");
		host.waitForText("Sign in", 5000);
		// The splash's 10 s timer leaves the login screen that Skip showed as the user fills it.
		((EditText) a.findViewById(R.id.im_login_user_id)).setText("carol@example.com");
		// This covers the rest of the splash's 10 s timer; the typed id must survive it.
		host.pump(10000);
		assertEquals("carol@example.com", ((EditText) a.findViewById(R.id.im_login_user_id)).getText().toString());
	}

	@Test
	public void clicksBrowseOrCallAndTheirCountersReachTheServer() throws Exception {
		Activity a = signIn();
		// Clears intents started during sign-in, so only the two clicks are counted below.
		started();
		shown(a, R.id.im_screen_main_advertising_banner).performClick();
		shown(a, R.id.im_screen_main_advertising_app_name).performClick();
		host.pump(300);
		List<Intent> intents = started();
		// feature_embedded_browser is on: http links open in the program's own browser.
		assertTrue(intents.toString(), startedWith(intents, "ixnevex.intent.action.WEBVIEW", BASE + "/ads/top"));
		assertTrue(intents.toString(), startedWith(intents, Intent.ACTION_CALL, "tel:5550100"));

		restart();
		host.waitForText("Visit", 10000);
		host.click("Visit");
		assertTrue(startedWith(started(), "ixnevex.intent.action.WEBVIEW", BASE + "/ads/welcome"));
		assertFalse(AppHost.texts(null).contains("Welcome to the stand-in"));
		// Waits for at least four feedback records, then sums only the two ad ids, so other
		// records add nothing; one banner click and one app-name click give 1 and 1.
		host.pumpUntil(() -> host.gateway.getAdFeedback().size() >= 4, 10000);
		int browses = 0, calls = 0;
		for (Ads.Feedback f : host.gateway.getAdFeedback()) {
			browses += "ad-banner-top".equals(f.adId()) ? f.browses() : 0;
			calls += "ad-banner-bottom".equals(f.adId()) ? f.calls() : 0;
		}
		assertEquals(1, browses);
		assertEquals(1, calls);
	}

	@Test
	public void expiredAdsAreReloadedAndOldFilesRemovedAtStart() throws Exception {
		// A 15 s lifetime makes the banner expire during the test, so the request count read after
		// it first appears must grow within 30 s.
		host.gateway.setAdTtl(15000);
		Activity a = signIn();
		ImageView banner = shown(a, R.id.im_screen_main_advertising_banner);
		int requests = host.gateway.getAdRequestCount();
		host.pumpUntil(() -> host.gateway.getAdRequestCount() > requests, 30000);
		shown(a, R.id.im_screen_main_advertising_banner);

		// A stored ad nobody has touched for more than a week is removed at the next start.
		File dir = new File(RuntimeEnvironment.getApplication().getDir("Advertising", Context.MODE_PRIVATE), "Advertising");
		File stale = new File(dir, "Ad_gone_2");
		assertTrue(stale.createNewFile());
		assertTrue(stale.setLastModified(System.currentTimeMillis() - Duration.ofDays(8).toMillis()));
		restart();
		host.pump(1000);
		assertFalse(stale.exists());
	}

	@Test
	public void thirdPartyBannerChosenByPolicyAndSwitched() throws Exception {
		host.gateway.putAppParam("M_AD_POLICY", "Microsoft:2,Smaato:2");
		Activity a = signIn();
		host.pumpUntil(() -> a.findViewById(R.id.CORE_IM_SMAATO_AD_ID) != null, 15000);
		host.pump(300);
		View microsoft = a.findViewById(R.id.CORE_IM_MICROSOFT_AD_ID);
		View smaato = a.findViewById(R.id.CORE_IM_SMAATO_AD_ID);
		boolean microsoftFirst = microsoft.getVisibility() == View.VISIBLE;
		// Exactly one of the two banners is visible at first; within 6 s the other must take over,
		// and the last assert checks the second one is visible exactly when the first was.
		assertTrue(microsoftFirst != (smaato.getVisibility() == View.VISIBLE));
		host.pumpUntil(() -> (microsoft.getVisibility() == View.VISIBLE) != microsoftFirst, 6000);
		assertTrue(smaato.getVisibility() == View.VISIBLE == microsoftFirst);
	}

	@Test
	public void adNotificationShownWithIconOpenedAndDeleted() throws Exception {
		signIn();
		host.pumpUntil(() -> host.gateway.isSignedIn("alice@example.com"), 10000);
		// "7" is the ad id, which reappears in the icon, open and delete paths checked below.
		assertTrue(host.gateway.sendPopup("alice@example.com", "Stand-in offer", "Try the stand-in", "7"));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		host.pumpUntil(() -> Shadows.shadowOf(nm).size() > 0, 10000);
		Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
		// The icon came from the ad server named by M_ADS_REGISTER_URL.
		assertTrue(host.gateway.getAdHttpRequests().contains("/ads/7/icon.png"));
		// Applying the RemoteViews inflates a real view, so the title text and icon drawable can
		// be read from it.
		View shown = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals("Stand-in offer", ((TextView) shown.findViewById(R.id.ad_title)).getText().toString());
		assertTrue(((ImageView) shown.findViewById(R.id.ad_icon)).getDrawable() instanceof BitmapDrawable);

		started();
		n.contentIntent.send();
		host.pump(300);
		Intent open = started().get(0);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertTrue(open.getDataString(), open.getDataString().startsWith(BASE + "/ads/7/url?"));

		// Dismissing the notification must make the program report it to the ad server under
		// /ads/7/delete?.
		n.deleteIntent.send();
		host.pumpUntil(() -> host.gateway.getAdHttpRequests().stream().anyMatch(r -> r.startsWith("/ads/7/delete?")), 10000);
		assertNotNull(n);
	}
}
