package com.ixnevex.android.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.ixnevex.android.framework.core.LaunchMainActivity;
import com.ixnevex.android.framework.core.ServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gateway.GatewayServer;

import ixnevex.android.microsoft.wlm.R;

/**
 * Plays Android's part for the tests: binds ServiceManager when the app asks for it, starts the
 * activities the app starts, runs the main looper while the app's own threads work, and runs the
 * gateway stand-in on the port that raw/application_connection_configuration names.
 */
public class AppHost {
	/** The port of config_appParam_url in raw/application_connection_configuration. */
	public static final int PORT = configuredPort();
	public final GatewayServer gateway = new GatewayServer();
	public ServiceController<ServiceManager> service;
	public final List<ActivityController<?>> activities = new ArrayList<>();

	/** False when a stand-in started by hand (the README's start) already holds the port. */
	private boolean ownGateway = true;

	public AppHost() throws Exception {
		try {
			gateway.start(PORT);
		} catch (java.net.BindException e) {
			ownGateway = false;
		}
		// The service-availability check of WLMActivity.onCreate stays queued: it asks outside
		// hosts, which can't be had here, and the start begins behind it.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, ServiceManager.class);
		service = Robolectric.buildService(ServiceManager.class, intent).create();
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, ServiceManager.class), service.get().onBind(intent));
	}

	/** Starts the program as the launcher does, and returns the activity it shows. */
	public Activity launch() {
		Activity launcher = start(new Intent(RuntimeEnvironment.getApplication(), LaunchMainActivity.class));
		pumpUntil(() -> Shadows.shadowOf(launcher).peekNextStartedActivity() != null, 10000);
		return startNext(launcher);
	}

	/** Creates, starts and resumes the activity of that intent, as the platform would. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController controller = Robolectric.buildActivity(type, intent).setup();
			activities.add(controller);
			pump(300);
			return (Activity) controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity that this one asked for last, if it is one of the program's. */
	public Activity startNext(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("no activity started");
		}
		return start(next);
	}

	public void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			sleep(20);
			// The main looper's clock follows the time that passes, so frames and delayed posts run.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		} while (System.currentTimeMillis() < end);
	}

	public void pumpUntil(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; screen shows: " + texts(null));
			}
			sleep(20);
			// The main looper's clock follows the time that passes, so frames and delayed posts run.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until one of the program's windows shows this text. */
	public void waitForText(String text, long timeoutMillis) {
		pumpUntil(() -> texts(null).contains(text), timeoutMillis);
	}

	/**
	 * Signs in from the login screen this activity shows, as the user does: address, password, Sign
	 * in, the terms accepted and the auto sign-in prompt answered with autoSignIn ("Yes" or "No").
	 */
	public <A extends Activity> A signIn(A shown, String user, String password, String autoSignIn) {
		waitForText("Sign in", 10000);
		((EditText) shown.findViewById(R.id.im_login_user_id)).setText(user);
		((EditText) shown.findViewById(R.id.im_login_password)).setText(password);
		shown.findViewById(R.id.im_login_sign_in_button).performClick();
		waitForText("Accept", 10000);
		click("Accept");
		waitForText(autoSignIn, 10000);
		click(autoSignIn);
		return shown;
	}

	/** Clicks the visible view of any of the program's windows that shows this text. */
	public void click(String text) {
		View view = find(text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on screen; it shows " + texts(null));
		}
		view.performClick();
		pump(300);
	}

	/** The row of a list (in any of the program's windows) that shows this text. */
	public static View row(String text) {
		View row = find(text);
		if (row == null) {
			throw new AssertionError("no \"" + text + "\" on screen; it shows " + texts(null));
		}
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** Taps the list row that shows this text, as the user does. */
	public void clickRow(String text) {
		View row = row(text);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		pump(300);
	}

	/**
	 * The options menu as the platform builds it for the screen the activity shows: its own
	 * MenuBuilder, filled through the activity's MenuInflater and then prepared, so an entry the
	 * screen hides reads hidden and an entry without a title reads blank.
	 */
	public static Menu menu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The titles of the entries the options menu shows, in its order ("" for an untitled one). */
	public static List<String> menuTitles(Activity activity) {
		Menu menu = menu(activity);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				titles.add(TextUtils.isEmpty(menu.getItem(i).getTitle()) ? "" : menu.getItem(i).getTitle().toString());
			}
		}
		return titles;
	}

	/** Chooses an entry of the options menu as the user does: only one the screen shows, with a title. */
	public static void choose(Activity activity, int itemId) {
		MenuItem item = menu(activity).findItem(itemId);
		if (!item.isVisible() || TextUtils.isEmpty(item.getTitle())) {
			throw new AssertionError("entry not shown with a title; the menu shows " + menuTitles(activity));
		}
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
	}

	/** The last visible TextView showing this text in the program's windows (dialogs on top). */
	public static View find(String text) {
		List<View> found = new ArrayList<>();
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			find(windows.getRootView(name), text, found);
		}
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	private static void find(View view, String text, List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	/** The visible texts of every window the program shows, dialogs included. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		if (root != null) {
			collect(root, out);
		} else {
			android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
			for (String name : windows.getViewRootNames()) {
				collect(windows.getRootView(name), out);
			}
		}
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
			CharSequence hint = ((TextView) view).getHint();
			if (text.length() == 0 && hint != null && hint.length() > 0) {
				out.add(hint.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG (needs Robolectric's native graphics mode). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Ends the program as Android does when it goes: activities, then the service. */
	public void close() {
		for (int i = activities.size(); --i >= 0;) {
			try {
				activities.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished by the program itself
			}
		}
		try {
			service.destroy();
		} catch (RuntimeException e) {
			// already destroyed
		}
		pump(200);
		if (ownGateway) {
			gateway.stop();
		}
	}

	private static int configuredPort() {
		try (java.io.InputStream in = new java.io.FileInputStream("src/main/res/raw/application_connection_configuration.xml")) {
			java.util.Properties properties = new java.util.Properties();
			properties.loadFromXML(in);
			return new java.net.URL(properties.getProperty("config_appParam_url")).getPort();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
