package com.ixnevex.android.signin;

import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.host.AppHost;

import ixnevex.android.microsoft.wlm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/**
 * The steps the sign-in tests share: each test starts the program from LaunchMainActivity against
 * the gateway stand-in and begins on the login screen. One job per class: the program keeps
 * process-wide state (statics, its databases) that only a new JVM clears, as a new process would.
 */
@RunWith(AppTestRunner.class)
public abstract class SignInSteps {
	static final String ALICE = "alice@example.com";
	AppHost host;
	CoreIMActivity<?, ?, ?> app;

	@Before
	public void startOnLoginScreen() throws Exception {
		host = new AppHost();
		app = (CoreIMActivity<?, ?, ?>) host.launch();
		host.waitForText("Sign in", 10000);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** Types the address and password and presses Sign in. */
	void signIn(String user, String password) {
		((EditText) app.findViewById(R.id.im_login_user_id)).setText(user);
		((EditText) app.findViewById(R.id.im_login_password)).setText(password);
		app.findViewById(R.id.im_login_sign_in_button).performClick();
		host.pump(300);
	}

	/** Alice signs in: terms accepted, the auto sign-in prompt answered, the main screen shown. */
	void signInAlice(String autoSignIn) {
		host.signIn(app, ALICE, "alice-pass", autoSignIn);
		waitForScreen(CoreIMActivity.SCREEN_MAIN);
	}

	void waitForScreen(int screen) {
		host.pumpUntil(() -> app.getCurrentScreen() == screen, 20000);
	}

	/** Chooses an option-menu item as the user would: only a labelled one the current screen shows. */
	void menu(int itemId) {
		AppHost.choose(app, itemId);
		host.pump(300);
	}

	/** Clicks the row of a list dialog that shows this text, once the list shows it. */
	void pick(String text) {
		host.pumpUntil(() -> row(text) != null, 5000);
		View row = row(text);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.pump(300);
	}

	private static View row(String text) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			AdapterView<?> list = windows.getRootView(name).findViewById(R.id.im_dialog_list);
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				if (AppHost.texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
		}
		return null;
	}
}
