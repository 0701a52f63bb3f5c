package com.ixnevex.android.screens;

import android.app.Activity;
import android.content.Intent;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.services.im.wlm.WLMActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import ixnevex.android.microsoft.wlm.R;

/** Steps the screen tests share: signing in from the start, choosing a menu item. */
final class Steps {
	private Steps() {
	}

	/** Starts the program and signs the account in; returns the main screen's activity. */
	static WLMActivity signIn(AppHost host, String user, String password, String autoSignIn) {
		WLMActivity main = host.signIn((WLMActivity) host.launch(), user, password, autoSignIn);
		host.pumpUntil(() -> main.findViewById(R.id.im_tabmanager) != null, 15000);
		return main;
	}

	/** Opens the options menu as the user does and chooses the item (it must be shown). */
	static void menu(Activity activity, int itemId) {
		AppHost.choose(activity, itemId);
	}

	/** Waits until the program asks for an activity of that class; returns its intent. */
	static Intent started(AppHost host, Class<?> type, long timeoutMillis) {
		Intent[] found = new Intent[1];
		ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		host.pumpUntil(() -> {
			for (Intent next; found[0] == null && (next = app.getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
				}
			}
			return found[0] != null;
		}, timeoutMillis);
		return found[0];
	}
}
