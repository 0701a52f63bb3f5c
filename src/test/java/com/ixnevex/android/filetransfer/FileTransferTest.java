package com.ixnevex.android.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.AppTestRunner;

import gateway.GatewayClient;
import gateway.Mimmp;
import ixnevex.android.microsoft.wlm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * File transfer between alice (the app) and bob (GatewayClient) through the stand-in's relay:
 * sending from the conversation menu (gallery, camera, file explorer) with the code's own checks,
 * receiving (accept, decline, cancel), saving with the explorer and showing a photo. Files the
 * tests pick or save live in external storage, a temp folder under Robolectric; the explorer
 * starts at "/" and is tapped down to it.
 */
@RunWith(AppTestRunner.class)
public class FileTransferTest {
	private static final String ALICE = "alice@example.com";
	private AppHost host;
	private GatewayClient bob;
	private Activity main;
	private Intent explorerIntent;

	@Rule
	public final TestName test = new TestName();

	@Before
	public void setUp() throws Exception {
		if (test.getMethodName().contains("WithoutStoragePermission")) {
			// No WRITE_EXTERNAL_STORAGE: the package manager answers it is not granted when the app starts.
			PackageInfo info = Shadows.shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
			info.requestedPermissions = Arrays.stream(info.requestedPermissions)
					.filter(p -> !Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)).toArray(String[]::new);
		}
		host = new AppHost();
		bob = new GatewayClient(AppHost.PORT);
		assertEquals(0, bob.signIn("bob@example.com", "bob-pass"));
	}

	@After
	public void tearDown() {
		bob.signOut();
		host.close();
	}

	@Test
	public void sendFileFromExplorerArrivesByteForByte() throws Exception {
		byte[] data = bytes(80 * 1024);
		File file = new File(Environment.getExternalStorageDirectory(), "notes.bin");
		Files.write(file.toPath(), data);
		signInAlice();
		host.clickRow("Bob");
		menu(R.id.im_menu_conversation_send_photo);
		host.clickRow("Browse files");
		Activity explorer = explorer();
		browse(explorer, file.getParentFile());
		pick(explorer, "notes.bin");
		host.waitForText("Send the file " + file.getPath() + "?", 5000);
		host.click("Yes");
		assertArrayEquals(data, receiveAtBob("notes.bin"));
		host.waitForText("File sent.", 10000);
	}

	@Test
	public void sendPhotoFromGalleryAndFromCameraAfterPreview() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Gallery.path = picture.getPath();
		signInAlice();
		host.clickRow("Bob");
		menu(R.id.im_menu_conversation_send_photo);
		host.clickRow("Choose from gallery");
		Intent pick = Shadows.shadowOf(main).getNextStartedActivity();
		Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), receiveAtBob("beach.png"));
		host.waitForText("File sent.", 10000);

		menu(R.id.im_menu_conversation_send_photo);
		host.clickRow("Take a photo");
		Intent camera = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Shadows.shadowOf(main).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		host.waitForText("Send this photo?", 5000);
		Dialog preview = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) preview.findViewById(R.id.im_preview_photo_image)).getDrawable());
		File[] photos = main.getDir("wlm_takephoto", 0).listFiles();
		assertEquals(1, photos.length);
		byte[] photo = Files.readAllBytes(photos[0].toPath());
		host.click("Yes");
		assertArrayEquals(photo, receiveAtBob(photos[0].getName()));
	}

	@Test
	public void ownChecksRefuseSending() throws Exception {
		File big = new File(Environment.getExternalStorageDirectory(), "big.bin");
		Files.write(big.toPath(), bytes(1024 * 1024));
		File file = new File(Environment.getExternalStorageDirectory(), "part.bin");
		Files.write(file.toPath(), bytes(400 * 1000));
		host.gateway.putAppParam("M_MAX_PDU", "4096"); // small chunks: uploads take a few polls
		signInAlice();
		host.clickRow("Bob");
		// The size limit: 1 MiB is refused, bob is asked nothing.
		menu(R.id.im_menu_conversation_send_photo);
		host.clickRow("Browse files");
		Activity explorer = explorer();
		browse(explorer, big.getParentFile());
		pick(explorer, "big.bin");
		host.click("Yes");
		host.waitForText("This file is too large. Files must be smaller than 1 MB.", 5000);
		host.click("OK");
		// Three uploads at a time: a fourth is refused while they run.
		for (int i = 0; i < 3; i++) {
			menu(R.id.im_menu_conversation_send_photo);
			host.clickRow("Browse files");
			pick(explorer(), "part.bin");
			host.click("Yes");
			CompletableFuture<Mimmp.Command> invite = CompletableFuture
					.supplyAsync(() -> bob.waitForFileInvite(10000));
			host.pumpUntil(invite::isDone, 15000);
			bob.send(203, invite.join().num(0), 1);
		}
		host.pump(2500); // the last answer comes with the next poll
		menu(R.id.im_menu_conversation_send_photo);
		host.waitForText("You can send only 3 files at a time. Please wait for a transfer to finish.", 5000);
		host.click("OK");
		// The contact gone offline.
		bob.signOut(); // the gateway cancels the three uploads (214), and bob shows offline
		host.waitForText("File transfer failed.", 10000);
		menu(R.id.im_menu_conversation_send_photo);
		host.waitForText("You cannot send files to a contact who is offline.", 5000);
		host.click("OK");
		// Appearing offline oneself.
		main.findViewById(R.id.ixnevexBtn0).performClick();
		host.pump(300);
		main.findViewById(R.id.wlm_profile_layout_status).performClick();
		host.waitForText("Appear offline", 5000);
		host.clickRow("Appear offline");
		host.click("OK");
		main.findViewById(R.id.ixnevexBtn3).performClick();
		host.pump(300);
		menu(R.id.im_menu_conversation_send_photo);
		host.waitForText("You cannot send files while you appear offline.", 5000);
	}

	@Test
	public void transferModeOffWithoutStoragePermissionRefusesBothWays() throws Exception {
		signInAlice(); // setUp left storage access ungranted for this test

		host.clickRow("Bob");
		assertFalse(AppHost.menu(main).findItem(R.id.im_menu_conversation_send_photo).isVisible());
		CompletableFuture<Boolean> sent = CompletableFuture.supplyAsync(() -> bob.sendFile(ALICE, "report.pdf", "application/pdf", bytes(100)));
		host.pumpUntil(sent::isDone, 15000);
		assertFalse(sent.join());
		host.waitForText("bob@example.com tried to send you a file, but file transfer is not available.", 5000);
	}

	@Test
	public void receiveAcceptedFileAndRefuseAnother() throws Exception {
		byte[] data = bytes(300 * 1024);
		signInAlice();
		CompletableFuture<Boolean> sent = CompletableFuture.supplyAsync(() -> bob.sendFile(ALICE, "report.pdf", "application/pdf", data));
		host.waitForText("Bob wants to send you report.pdf", 15000);
		openChatFromConversationList();
		host.waitForText("report.pdf (300 KB)", 5000);
		host.click("Accept");
		host.pumpUntil(sent::isDone, 20000);
		assertTrue(sent.join());
		host.waitForText("File received.", 20000);
		assertArrayEquals(data, Files.readAllBytes(new File(main.getDir("temporary", 0), "temp_report.pdf").toPath()));

		CompletableFuture<Boolean> refused = CompletableFuture.supplyAsync(() -> bob.sendFile(ALICE, "other.pdf", "application/pdf", data));
		chatShows("Decline");
		host.click("Decline");
		host.pumpUntil(refused::isDone, 10000);
		assertFalse(refused.join());
		chatShows("File transfer failed.");
	}

	@Test
	public void cancelFromEitherSide() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "notes.bin");
		Files.write(file.toPath(), bytes(1000));
		signInAlice();
		// Alice cancels the download she accepted: bob is told it was she (214), her row ends as failed.
		int offered = bob.inviteFile(ALICE, "draft.txt", "text/plain", bytes(10));
		host.waitForText("Bob wants to send you draft.txt", 15000);
		openChatFromConversationList();
		host.click("Accept");
		host.click("Cancel");
		CompletableFuture<Mimmp.Command> refused = CompletableFuture.supplyAsync(
				() -> bob.waitFor(e -> e.command() == 214 && e.num(0) == offered, 10000));
		host.pumpUntil(refused::isDone, 15000);
		assertEquals(ALICE, refused.join().str(1));
		host.waitForText("File transfer failed.", 10000);
		// Alice takes back what she offered: bob is told (214).
		menu(R.id.im_menu_conversation_send_photo);
		host.clickRow("Browse files");
		Activity explorer = explorer();
		browse(explorer, file.getParentFile());
		pick(explorer, "notes.bin");
		host.click("Yes");
		CompletableFuture<Mimmp.Command> invite = CompletableFuture.supplyAsync(() -> bob.waitForFileInvite(10000));
		host.pumpUntil(invite::isDone, 15000);
		chatShows("notes.bin (0 KB)");
		host.click("Cancel");
		CompletableFuture<Mimmp.Command> cancelled = CompletableFuture.supplyAsync(
				() -> bob.waitFor(e -> e.command() == 214 && e.num(0) == invite.join().num(0), 10000));
		host.pumpUntil(cancelled::isDone, 15000);
		assertEquals(ALICE, cancelled.join().str(1));
		chatShows("File transfer failed.");
		assertNull(AppHost.find("Cancel"));
	}

	@Test
	public void showReceivedPhotoAndSaveItWhereTheExplorerSays() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		assertTrue(folder.mkdir());
		Files.write(new File(folder, "old.txt").toPath(), bytes(10));
		signInAlice();
		CompletableFuture<Boolean> sent = CompletableFuture.supplyAsync(() -> bob.sendFile(ALICE, "sunset.png", "image/png", png.toByteArray()));
		host.waitForText("Bob wants to send you sunset.png", 15000);
		openChatFromConversationList();
		host.click("Accept");
		host.pumpUntil(sent::isDone, 20000);
		host.waitForText("File received.", 20000);
		host.click("Show");
		host.waitForText("Photo", 5000);
		assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.im_preview_photo_image)).getDrawable());
		host.click("OK");

		host.click("Save");
		Activity explorer = explorer();
		browse(explorer, folder);
		assertEquals(0, ((ListView) explorer.findViewById(R.id.listFile)).getCount()); // folder mode: no files
		host.click("Save here");
		answer(explorer);
		File saved = new File(folder, "sunset.png");
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(saved.toPath()));
		chatShows("Saved to " + saved.getPath());
	}

	@Test
	public void explorerBrowsesGoesBackPicksAndRemembersTheFolder() throws Exception {
		File photos = new File(Environment.getExternalStorageDirectory(), "photos");
		assertTrue(photos.mkdir());
		Files.write(new File(photos, "a.txt").toPath(), bytes(10));
		signInAlice();
		host.clickRow("Bob");
		menu(R.id.im_menu_conversation_send_photo);
		host.clickRow("Browse files");
		Activity explorer = explorer();
		assertEquals("/", currentFolder(explorer));
		assertEquals(View.INVISIBLE, explorer.findViewById(R.id.imageBack).getVisibility());
		assertEquals(View.GONE, explorer.findViewById(R.id.buttonSaveHere).getVisibility()); // file mode
		browse(explorer, photos);
		explorer.findViewById(R.id.imageBack).performClick();
		host.pump(100);
		assertEquals(photos.getParent(), currentFolder(explorer));
		tap(explorer, "photos");
		pick(explorer, "a.txt");
		host.waitForText("Send the file " + new File(photos, "a.txt").getPath() + "?", 5000);
		host.click("No");
		// The next time it opens in the folder of the last pick; Cancel answers nothing.
		menu(R.id.im_menu_conversation_send_photo);
		host.clickRow("Browse files");
		Activity again = explorer();
		host.pumpUntil(() -> photos.getPath().equals(currentFolder(again)), 2000);
		again.findViewById(R.id.buttonCancel).performClick();
		answer(again);
		assertNull(AppHost.find("a.txt (0 KB)"));
	}

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String currentFolder(Activity explorer) {
		return ((TextView) explorer.findViewById(R.id.textCurrentDirectory)).getText().toString();
	}

	/** Bob accepts the next file offered to him and downloads it, while the app runs. */
	private byte[] receiveAtBob(String name) {
		CompletableFuture<byte[]> got = CompletableFuture.supplyAsync(() -> {
			Mimmp.Command invite = bob.waitForFileInvite(10000);
			assertEquals(name, invite.str(2));
			return bob.acceptFile(invite.num(0));
		});
		host.pumpUntil(got::isDone, 30000);
		return got.join();
	}

	/** The explorer the app has just asked for, started as the platform would. */
	private Activity explorer() {
		explorerIntent = Shadows.shadowOf(main).getNextStartedActivity();
		return host.start(new Intent(explorerIntent)); // a copy: the explorer writes its answer into it
	}

	/** From the folder the explorer shows, taps its way down to dir (going back up first when needed). */
	private void browse(Activity explorer, File dir) {
		String shown = ((TextView) explorer.findViewById(R.id.textCurrentDirectory)).getText().toString();
		while (!dir.getPath().startsWith(shown)) {
			explorer.findViewById(R.id.imageBack).performClick();
			host.pump(100);
			shown = ((TextView) explorer.findViewById(R.id.textCurrentDirectory)).getText().toString();
		}
		String rest = dir.getPath().substring(shown.length());
		for (String name : rest.split("/")) {
			if (!name.isEmpty()) {
				tap(explorer, name);
			}
		}
		assertEquals(dir.getPath(), ((TextView) explorer.findViewById(R.id.textCurrentDirectory)).getText().toString());
	}

	/** Taps the explorer row of this name. */
	private void tap(Activity explorer, String name) {
		ListView list = explorer.findViewById(R.id.listFile);
		int position = 0;
		while (!name.equals(((File) list.getItemAtPosition(position)).getName())) {
			position++;
		}
		list.setSelection(position);
		host.pump(100);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(name, ((TextView) row.findViewById(R.id.textFileName)).getText().toString());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		host.pump(100);
	}

	/** Picks a file in the explorer and hands its answer back to the app. */
	private void pick(Activity explorer, String name) {
		tap(explorer, name);
		answer(explorer);
	}

	/** Hands the explorer's answer back to the app, as the platform does when it finishes. */
	private void answer(Activity explorer) {
		assertTrue(explorer.isFinishing());
		host.activities.get(host.activities.size() - 1).pause().stop().destroy();
		Shadows.shadowOf(main).receiveResult(explorerIntent, Shadows.shadowOf(explorer).getResultCode(),
				Shadows.shadowOf(explorer).getResultIntent());
		host.pump(300);
	}

	/** The gallery: one picture, whose path the test sets. */
	public static class Gallery extends android.content.ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}
	}

	private static byte[] bytes(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	private void signInAlice() {
		main = host.signIn(host.launch(), ALICE, "alice-pass", "No");
		host.pumpUntil(() -> AppHost.find("Bob at work ") != null, 20000);
	}

	/** Waits until the chat, scrolled down to its last message as the user does, shows this text. */
	private void chatShows(String text) {
		ListView chat = main.findViewById(R.id.im_conversation);
		host.pumpUntil(() -> {
			chat.setSelection(chat.getCount() - 1);
			return AppHost.texts(null).contains(text);
		}, 15000);
	}

	/** Opens the chat with bob from the conversation list (tab 2). */
	private void openChatFromConversationList() {
		main.findViewById(R.id.ixnevexBtn2).performClick();
		host.pump(300);
		host.clickRow("Bob");
	}

	/** Picks an entry of the options menu as the program builds it for the screen shown. */
	private void menu(int item) {
		AppHost.choose(main, item);
		host.pump(300);
	}

}
