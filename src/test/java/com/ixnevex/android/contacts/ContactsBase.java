package com.ixnevex.android.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ixnevex.android.cores.im.core.CoreIMActivity;
import com.ixnevex.android.host.AppHost;

import gateway.GatewayClient;

import ixnevex.android.microsoft.wlm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;

/**
 * The contact list tab, signed in from the program's start, with other accounts driven over the
 * protocol (GatewayClient). The program keeps process-wide state (its database metadata, its
 * proxy), so each test runs in a fresh sandbox (AppTestRunner), as each Android start does.
 */
abstract class ContactsBase {
	static final String ALICE = "alice@example.com";
	AppHost host;
	Activity main;
	private final List<GatewayClient> others = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		others.forEach(GatewayClient::signOut);
		host.close();
	}

	// ---------------------------------------------------------------- helpers

	GatewayClient other(String address, String password) {
		GatewayClient client = new GatewayClient(AppHost.PORT);
		assertEquals(0, client.signIn(address, password));
		others.add(client);
		return client;
	}

	void signIn(String user, String password) {
		main = host.signIn(host.launch(), user, password, "No");
		host.pumpUntil(() -> AppHost.texts(null).stream().anyMatch(t -> t.startsWith("Friends")), 15000);
	}

	/** Signs out from the menu and back in: the terms and the auto sign-in prompt come only once. */
	void signInAgain(String password) {
		menu(R.id.im_menu_contact_list_sign_out);
		host.waitForText("Sign in", 10000);
		((EditText) main.findViewById(R.id.im_login_password)).setText(password);
		main.findViewById(R.id.im_login_sign_in_button).performClick();
		host.pumpUntil(() -> ((CoreIMActivity<?, ?, ?>) main).getCurrentScreen() == CoreIMActivity.SCREEN_MAIN, 15000);
	}

	/** Whether the other account comes to see alice with this status. */
	boolean presenceBecomes(GatewayClient client, int status) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			host.pump(200);
			Integer seen = client.presenceOf(ALICE);
			if (seen != null && seen == status) {
				return true;
			}
		}
		return false;
	}

	/** Chooses an item of the options menu, as the platform does. */
	void menu(int itemId) {
		AppHost.choose(main, itemId);
		host.pump(300);
	}

	/** Types into the text field of the dialog on top. */
	void dialogText(String text) {
		host.pumpUntil(() -> AppHost.find("Cancel") != null || AppHost.find("Clear") != null, 5000);
		View root = (AppHost.find("Cancel") != null ? AppHost.find("Cancel") : AppHost.find("Clear")).getRootView();
		((EditText) root.findViewById(R.id.im_edit_text)).setText(text);
	}

	/** Searches the contact list through the search dialog. */
	void search(String text) {
		menu(R.id.im_menu_contact_list_search);
		dialogText(text);
		host.click("Search");
	}

	/** Long-presses a contact and taps an item of its context menu. */
	void contextMenu(String contact, String item) {
		View row = row(contact);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		tap(item);
	}

	/** Taps the list row (contact list, dialog list) that shows this text. */
	void tap(String text) {
		host.waitForText(text, 5000);
		host.clickRow(text);
	}

	/** The list row (contact list, dialog list) that shows this text, once it shows. */
	View row(String text) {
		host.waitForText(text, 5000);
		return AppHost.row(text);
	}

	/** Opens the settings from the menu, taps these check boxes / radio buttons and saves. */
	void settings(int... views) {
		menu(R.id.im_menu_contact_list_settings);
		Activity settings = host.startNext(main);
		AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		for (int id : views) {
			dialog.findViewById(id).performClick();
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.pump(300);
	}
}
