/*
 * Checks that the new-version prompt's Download button hands the download page to the embedded
 * browser, and that the browser passes a mailto link on to a plain view intent. The gateway is
 * primed with a higher version and the page URL before launch, so the version check raises the
 * prompt. The browser's intent is then started by hand, its last loaded URL is read, and its web
 * view client is given the link directly.
 */
package com.ixnevex.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ixnevex.android.framework.ui.ixnevexWebBrowser.IxnevexWebBrowser;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import ixnevex.android.microsoft.wlm.R;

/** The new-version dialog's download goes through ServiceManager.navigate to the embedded browser. */
public class BrowserTest extends HostTest {
	@Test
	public void newVersionDownloadOpensTheEmbeddedBrowser() {
		String page = "http://127.0.0.1:" + AppHost.PORT + "/download";
		host.gateway.putAppParam("M_CHECK_VERSION_VERSION", "2.0.0.0");
		host.gateway.putAppParam("M_CHECK_VERSION_JAD_URL", page);
		Activity main = host.launch();
		host.waitForText("New version", 10000);
		host.click("Download");
		Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IxnevexWebBrowser.INTENT_IXNEVEX_VIEW, web.getAction());
		web.setClass(main, IxnevexWebBrowser.class); // as the platform resolves the action
		Activity browser = host.start(web);
		WebView view = browser.findViewById(R.id.ixnevex_web_client_webview);
		ShadowWebView engine = Shadows.shadowOf(view);
		// The browser loads the intent's data URL on start, so the last loaded URL must equal the
		// page exactly.
		assertEquals(page, engine.getLastLoadedUrl());
		// A mailto: link in the page goes to the mail application.
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:bob@example.com"));
		// The true return above means the client took the URL itself, so the view intent shows up
		// on the browser activity's shadow.
		Intent mail = Shadows.shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:bob@example.com", mail.getDataString());
	}
}
