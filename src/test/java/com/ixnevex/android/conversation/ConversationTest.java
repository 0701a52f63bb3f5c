/*
 * Drives the app's conversation screens end to end: the other accounts sign in over the protocol
 * with GatewayClient, then alice signs in through the app, and each test compares what her screens
 * show with what the other side receives, what the conversation database holds and which
 * notifications are posted. The main field is set by signInAlice, and type, tab, menu and the
 * direct findViewById calls need it, so signInAlice must run before them. Every account made by
 * signIn(String) is kept in a list so the @After method signs them all out.
 */
package com.ixnevex.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ixnevex.android.host.AppHost;

import gateway.GatewayClient;
import gateway.Mimmp;
import ixnevex.android.microsoft.wlm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import com.ixnevex.android.host.HostTest;
import org.robolectric.shadows.ShadowDialog;

/**
 * Conversations between alice (the app) and bob / carol / dave (GatewayClient) on the stand-in:
 * commands 110, 112, 116, 118, 123, 137 and events 111, 115, 117, 124, 136.
 */
public class ConversationTest extends HostTest {
	private static final String ALICE = "alice@example.com";
	/**
	 * Filled by signIn(String) so that signOutOthers can sign each account out after the test.
	 */
	private final List<GatewayClient> others = new ArrayList<>();
	/**
	 * The activity returned by the app's sign-in; null until signInAlice runs.
	 */
	private Activity main;

	@After
	public void signOutOthers() {
		others.forEach(GatewayClient::signOut);
	}

	@Test
	public void openChatFromContactListAndSend() {
		GatewayClient bob = signIn("bob");
		signInAlice();
		host.clickRow("Bob");
		host.waitForText("Conversation with Bob", 5000);
		host.click("Send"); // empty: refused by the code's own check, so bob's first message is the next one
		type("hello bob");
		host.click("Send");
		host.waitForText("hello bob", 5000);
		assertEquals("hello bob", bob.waitForMessage(ALICE, 10000));
		// stored() gives each row as address|text|flag|number; alice's own message carries true
		// here, while bob's incoming one in receiveMessageAndNudge carries false.
		assertTrue(stored().contains(ALICE + "|hello bob|true|0"));
		// The smiley grid inserts the symbol of the picked cell.
		type("");
		host.click(":)");
		AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.im_dialog_gridview);
		// performItemClick needs the cell's view, position and id; position 2 is the cell the
		// assertion below expects to insert ";)".
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		host.pump(300);
		// The field was emptied by type("") before the smiley button, so the whole text is the
		// inserted symbol.
		assertEquals(";)", ((EditText) main.findViewById(R.id.im_conversation_edittext_message)).getText().toString());
		// A quick message is sent at once.
		menu(R.id.im_menu_conversation_quick_message);
		host.clickRow("How are you?");
		assertEquals("How are you?", bob.waitForMessage(ALICE, 10000));
		host.waitForText("How are you?", 5000);
	}

	@Test
	public void receiveMessageAndNudge() {
		GatewayClient bob = signIn("bob");
		signInAlice();
		bob.sendMessage(ALICE, "are you there?");
		host.waitForText("Bob says: are you there?", 10000);
		bob.nudge(ALICE);
		// The message and the nudge together count as the "2 new messages" expected after this tab
		// button.
		tab(R.id.ixnevexBtn2);
		host.waitForText("2 new messages", 10000);
		host.clickRow("Bob");
		host.waitForText("are you there?", 5000);
		host.waitForText("Bob sent you a nudge!", 5000);
		assertTrue(stored().contains("bob@example.com|are you there?|false|0"));
		// In the background the message goes to the status bar.
		last().pause().stop();
		bob.sendMessage(ALICE, "still there?");
		host.pumpUntil(() -> !shadowNotifications().isEmpty(), 10000);
	}

	@Test
	public void messageFromSomeoneNotInTheContactListWithNoActivity() {
		host.gateway.markPaid("dave@example.com");
		GatewayClient dave = signIn("dave");
		signInAlice();
		// Destroying the activity too leaves none on screen; the message must still be stored and
		// notified.
		last().pause().stop().destroy();
		dave.sendMessage(ALICE, "hello from dave");
		host.pumpUntil(() -> stored().contains("dave@example.com|hello from dave|false|0"), 10000);
		host.pumpUntil(() -> !shadowNotifications().isEmpty(), 5000);
	}

	@Test
	public void conversationListOpenCloseOneCloseAll() {
		GatewayClient bob = signIn("bob");
		GatewayClient carol = signIn("carol");
		signInAlice();
		bob.sendMessage(ALICE, "one");
		carol.sendMessage(ALICE, "two");
		tab(R.id.ixnevexBtn2);
		// Both rows are awaited together because each appears only once its message has arrived.
		host.pumpUntil(() -> AppHost.find("Bob") != null && AppHost.find("Carol") != null, 10000);
		host.clickRow("Bob");
		host.waitForText("one", 5000);
		tab(R.id.ixnevexBtn2);
		closeRow("Bob");
		assertNull(AppHost.find("Bob"));
		assertNotNull(AppHost.find("Carol"));
		assertEquals(List.of("Close all", "Settings"), AppHost.menuTitles(main));
		menu(R.id.im_menu_conversation_list_close_all_conv);
		tab(R.id.ixnevexBtn2);
		assertNull(AppHost.find("Carol"));
	}

	@Test
	public void groupChatInviteParticipantsAndLeave() {
		GatewayClient bob = signIn("bob");
		GatewayClient carol = signIn("carol");
		signInAlice();
		host.clickRow("Bob");
		type("hi bob");
		host.click("Send");
		assertEquals("hi bob", bob.waitForMessage(ALICE, 10000));
		menu(R.id.im_menu_conversation_invite_contact);
		host.waitForText("Carol", 5000);
		host.click("Carol");
		host.click("OK");
		// The first number of the command carol receives is the conversation number she later
		// sends her text to.
		Mimmp.Command opened = carol.waitFor(111, 10000);
		assertNotNull(opened);
		host.waitForText("Carol joined the conversation.", 10000);
		host.waitForText("Conversation with 2 people >", 5000);
		carol.send(123, opened.num(0), "hello both");
		host.waitForText("hello both", 10000);
		main.findViewById(R.id.im_layout_screen_conversation_info_user).performClick();
		host.pump(300);
		host.waitForText("Participants", 5000);
		host.pumpUntil(() -> AppHost.find("Bob") != null && AppHost.find("Carol") != null, 5000);
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(List.of("Quick messages", "Invite contacts", "Clear history", "Leave"), AppHost.menuTitles(main));
		menu(R.id.im_menu_conversation_leave_conv);
		// Waits for the 115 event whose second string is alice, meaning she is the one who left.
		Mimmp.Command left = bob.waitFor(e -> e.command() == 115 && e.str(1).equals(ALICE), 10000);
		assertEquals(0, left.num(2));
		assertNotNull(carol.waitFor(e -> e.command() == 115 && e.str(1).equals(ALICE), 10000));
		// After leaving, the group chat's messages are no longer on screen.
		assertNull(AppHost.find("hello both"));
	}

	@Test
	public void otherSideLeavingAndClosingShowsInTheChat() {
		GatewayClient bob = signIn("bob");
		GatewayClient carol = signIn("carol");
		signInAlice();
		// bob opens one conversation with alice and carol, so alice sees a group of two others.
		int conv = bob.openConversation(ALICE, "carol@example.com");
		bob.send(123, conv, "group hello");
		tab(R.id.ixnevexBtn2);
		host.waitForText("Group conversation (2)", 10000);
		host.clickRow("Group conversation (2)");
		host.waitForText("group hello", 10000);
		carol.send(118, conv);
		host.waitForText("Carol left the conversation.", 10000);
		// With carol gone only bob remains, so the title falls back to the one-to-one form.
		host.waitForText("Conversation with Bob", 5000);
		bob.send(118, conv); // alice is the last one: 117 closes her chat
		tab(R.id.ixnevexBtn2);
		host.pumpUntil(() -> AppHost.find("Bob") == null, 10000);
	}

	@Test
	public void historyShownWhenSettingOnAndCleared() {
		GatewayClient bob = signIn("bob");
		signInAlice();
		host.clickRow("Bob");
		type("earlier words");
		host.click("Send");
		assertEquals("earlier words", bob.waitForMessage(ALICE, 10000));
		// The one-to-one menu; compare the group menu, which has Leave but no Send a file, Block
		// or Close.
		assertEquals(List.of("Quick messages", "Send a file", "Invite contacts", "Block", "Clear history", "Close"),
				AppHost.menuTitles(main));
		menu(R.id.im_menu_conversation_close_conv);
		// Settings: history on.
		tab(R.id.ixnevexBtn1);
		menu(R.id.im_menu_contact_list_settings);
		// The settings menu item starts another activity, which startNext runs; its options show
		// as the latest dialog.
		Activity settings = host.startNext(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.im_settings_history).performClick();
		((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.pump(300);
		// Saving finishes the settings activity.
		assertTrue(settings.isFinishing());
		host.clickRow("Bob");
		// With history on, reopening the chat loads the earlier message from the database.
		host.waitForText("earlier words", 5000);
		menu(R.id.im_menu_conversation_clear_history);
		assertNull(AppHost.find("earlier words"));
		// Clearing history empties the database table as well as the screen.
		assertTrue(stored().isEmpty());
	}

	@Test
	public void conversationMenuAddBlockUnblock() {
		host.gateway.markPaid("dave@example.com");
		GatewayClient dave = signIn("dave");
		signInAlice();
		dave.sendMessage(ALICE, "add me");
		tab(R.id.ixnevexBtn2);
		host.waitForText("dave@example.com", 10000);
		host.clickRow("dave@example.com");
		host.waitForText("add me", 5000);
		menu(R.id.im_menu_conversation_add_contact);
		// Adding from the conversation menu is confirmed by the gateway's contact list for alice.
		host.pumpUntil(() -> host.gateway.getContacts(ALICE).containsKey("dave@example.com"), 10000);
		menu(R.id.im_menu_conversation_block_contact);
		host.click("Yes");
		EditText text = main.findViewById(R.id.im_conversation_edittext_message);
		// Blocking disables the message field and unblocking enables it again, which is how both
		// steps are awaited.
		host.pumpUntil(() -> !text.isEnabled(), 10000);
		menu(R.id.im_menu_conversation_unblock_contact);
		host.pumpUntil(text::isEnabled, 10000);
	}

	// ---------------------------------------------------------------- helpers

	private GatewayClient signIn(String name) {
		GatewayClient c = new GatewayClient(AppHost.PORT);
		// signIn returns 0 on success, so a failed sign-in stops the test here.
		assertEquals(0, c.signIn(name + "@example.com", name + "-pass"));
		others.add(c);
		return c;
	}

	private void signInAlice() {
		// The last argument is the answer given to a prompt during sign-in.
		main = host.signIn(host.launch(), ALICE, "alice-pass", "No");
		// The contact list shows personal messages with a trailing space, so this text means bob's
		// row has loaded.
		host.pumpUntil(() -> AppHost.find("Bob at work ") != null, 20000);
	}

	private void type(String text) {
		((EditText) main.findViewById(R.id.im_conversation_edittext_message)).setText(text);
	}

	private void tab(int button) {
		main.findViewById(button).performClick();
		// The 300 ms pump lets the tab switch be processed before the next step looks at the
		// screen.
		host.pump(300);
	}

	/** Picks an entry of the options menu as the program builds it for the screen shown. */
	private void menu(int item) {
		AppHost.choose(main, item);
		host.pump(300);
	}

	/** The list row that shows this text. */
	/** Taps the close image of the conversation list row that shows this text. */
	private void closeRow(String text) {
		// The row is taken from AppHost.row, and its close image is clicked directly.
		AppHost.row(text).findViewById(R.id.im_conversation_close_image).performClick();
		host.pump(300);
	}

	private org.robolectric.android.controller.ActivityController<?> last() {
		// The most recently started activity controller; with none started, get(-1) throws.
		return host.activities.get(host.activities.size() - 1);
	}

	private List<android.app.Notification> shadowNotifications() {
		android.app.NotificationManager nm = (android.app.NotificationManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// All notifications posted through the platform's notification manager, as recorded by
		// Robolectric.
		return org.robolectric.Shadows.shadowOf(nm).getAllNotifications();
	}

	/** The messages in the conversation database, as the program stores them. */
	private List<String> stored() {
		List<String> out = new ArrayList<>();
		// The app's conversation database file under its database directory.
		String path = org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("CoreIMServiceDatabase").getPath();
		// Opened read-only; try-with-resources closes the cursor, then the database, even when a
		// query fails.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT Message FROM CoreIMService_Conversation", null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0).replace("#\u00a7\u00a3\u00a4", "|"));
			}
		}
		// Empty when the table has no rows, as after clearing history.
		return out;
	}
}
