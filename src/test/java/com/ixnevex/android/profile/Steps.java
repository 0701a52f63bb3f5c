package com.ixnevex.android.profile;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ixnevex.android.cores.im.core.CoreIMService;
import com.ixnevex.android.host.AppHost;

import gateway.GatewayClient;
import gateway.Mimmp;

import ixnevex.android.microsoft.wlm.R;

import org.robolectric.Shadows;

/** Steps the profile tests share: alice signs in from the start, bob watches her. */
final class Steps {
	static final String ALICE = "alice@example.com";

	private Steps() {
	}

	/** Starts the program and signs alice in; returns the main screen's activity. */
	static Activity signIn(AppHost host) {
		Activity a = host.signIn(host.launch(), ALICE, "alice-pass", "No");
		host.pumpUntil(() -> a.findViewById(R.id.im_tabmanager) != null && a.findViewById(R.id.im_tabmanager).isShown(), 20000);
		host.pump(1000);
		return a;
	}

	static CoreIMService<?, ?> service(AppHost host) {
		return (CoreIMService<?, ?>) host.service.get().getIxnevexService("im");
	}

	/** Tab 0, the profile. */
	static void openProfile(AppHost host, Activity main) {
		main.findViewById(R.id.ixnevexBtn0).performClick();
		host.pumpUntil(() -> main.findViewById(R.id.wlm_profile_edit_nickname) != null, 5000);
	}

	static EditText text(Activity main, int id) {
		return (EditText) main.findViewById(id);
	}

	/** Clicks a button that starts a picker (gallery, camera), and answers it with data. */
	static void pick(AppHost host, Activity main, int button, Intent data) {
		main.findViewById(button).performClick();
		Intent started = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull(started);
		Shadows.shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
		host.pump(300);
	}

	/** After a poll, the last value the watcher was told (120) for contact under a presence code, or null. */
	static String told(GatewayClient watcher, String contact, int code) {
		watcher.poll();
		String value = null;
		for (Mimmp.Command e : watcher.received()) {
			for (int i = 3; e.command() == 120 && i + 1 < e.size(); i += 2 + 2 * e.num(i + 1)) {
				for (int k = 0; k < e.num(i + 1); k++) {
					if (e.str(i).equals(contact) && e.num(i + 2 + 2 * k, -1) == code) {
						value = e.str(i + 3 + 2 * k);
					}
				}
			}
		}
		return value;
	}
}
