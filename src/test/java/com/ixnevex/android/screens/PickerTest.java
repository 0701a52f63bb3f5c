/*
 * Drives the program's file explorer and media gallery as pickers for other apps. The explorer
 * check writes a PNG and a text file into a cache folder, resolves an image pick to the explorer,
 * walks down the folder path one row at a time, picks the picture and reads its name, size and
 * bytes back through the returned content URI. The gallery checks install the nested Media
 * provider under the media authority, which serves three fixed tracks in two albums, and compare
 * single and multiple picks by the URIs they return.
 */
package com.ixnevex.android.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnevex.android.framework.ui.ixnevexMediaGallery.IxnevexMediaGallery;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.HostTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import ixnevex.android.microsoft.wlm.R;

/** The program's pickers as other apps use them: the file explorer and the media gallery. */
public class PickerTest extends HostTest {
	@Test
	public void explorerPicksAPictureForAnotherAppThroughItsProvider() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures");
		dir.mkdirs();
		File cat = new File(dir, "cat.png");
		try (FileOutputStream out = new FileOutputStream(cat)) {
			// A 16 by 16 bitmap is written so the preview check below can recognise the decoded
			// picture by its width.
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The bytes as written are kept to compare with what the provider later returns.
		byte[] picture = Files.readAllBytes(cat.toPath());
		// A one-byte file that is not a picture: the image pick must hide it, the later any-type
		// pick must list it.
		Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
		// Another app asks for a picture; the manifest's filter sends it to the explorer.
		Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
		// Resolving through the package manager ties this check to the manifest's filter for image
		// picks.
		pick.setComponent(pick.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		Activity explorer = host.start(pick);
		ListView list = explorer.findViewById(R.id.listFile);
		// The absolute path loses its leading slash and is split into folder names, each tapped in
		// turn; for a path /a/b/pictures the taps are a, b and pictures, so the explorer's first
		// listing must contain the first name.
		for (String name : dir.getAbsolutePath().substring(1).split("/")) {
			open(list, name);
		}
		// The header text must name the folder reached, which is the pictures folder.
		assertEquals(dir.getAbsolutePath(), AppHost.texts(explorer.findViewById(R.id.textCurrentDirectory)).get(0));
		assertFalse("only pictures are listed", names(list).contains("notes.txt"));
		// The picture's row shows its preview, decoded in the background.
		ImageView preview = AppHost.find("cat.png").getRootView().findViewById(R.id.previewImage);
		// A width of 16 matches the bitmap written above, so only the decoded picture satisfies
		// the wait.
		host.pumpUntil(() -> preview.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 16, 5000);
		// Tapping a file rather than a folder ends the pick with a result.
		open(list, "cat.png");

		ShadowActivity shadow = Shadows.shadowOf(explorer);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Uri uri = shadow.getResultIntent().getData();
		// The result is a content URI, not a file path, so the other app must read through the
		// provider.
		assertEquals("content", uri.getScheme());
		// The other app reads the file's details and content through the explorer's provider.
		try (Cursor c = explorer.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.SIZE }, null, null, null)) {
			c.moveToFirst();
			assertEquals("cat.png", c.getString(0));
			// The size column must equal the file's length in bytes as written.
			assertEquals(picture.length, c.getLong(1));
		}
		try (InputStream in = explorer.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(picture, in.readAllBytes());
		}
		// A later pick for any type opens in the same folder and lists every file.
		Intent any = new Intent(Intent.ACTION_PICK).setType("*/*").setComponent(pick.getComponent());
		ListView all = host.start(any).findViewById(R.id.listFile);
		// The new explorer's listing is polled because it may fill in after start.
		host.pumpUntil(() -> names(all).containsAll(List.of("cat.png", "notes.txt")), 2000);
	}

	/** Taps the explorer's row of that name (scrolled to, as the user does). */
	private void open(ListView list, String name) {
		// indexOf gives -1 for an absent name, so the name must be in the current listing.
		int position = names(list).indexOf(name);
		// With a null view, performItemClick calls the list's item-click listener with this
		// position and id.
		list.performItemClick(null, position, position);
		// The short pump lets the explorer reload its list before the next tap reads names.
		host.pump(200);
	}

	/**
	 * Reads every adapter item as a File and returns the names in list order; any other item type
	 * fails the cast.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void mediaGalleryPicksOneTrackOfAnAlbum() {
		// Registers the Media provider under the media authority so the gallery's queries reach
		// it; each gallery check does this itself.
		Robolectric.setupContentProvider(Media.class, "media");
		// The app's own pick: the manifest's filter resolves the action to the gallery.
		Intent pick = new Intent(IxnevexMediaGallery.INTENT_ACTION_PICK);
		pick.setComponent(pick.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		Activity gallery = host.start(pick);
		// Albums first, with their number of tracks, under the labelled tabs; an album opens its tracks only.
		assertTrue(AppHost.texts(null).containsAll(List.of("Artists", "Albums", "Songs", "Skies", "Ana", "2 tracks", "Weather", "1 track")));
		host.clickRow("Skies");
		// 03:05 is the first track's 185000 ms: 185 seconds is 3 minutes 5 seconds.
		assertTrue(AppHost.texts(null).containsAll(List.of("Blue Sky.mp3", "03:05", "Grey Sky.mp3")));
		// Rain.mp3 belongs to the Weather album, so the album filter must leave it out.
		assertFalse(AppHost.texts(null).contains("Rain.mp3"));
		// A single pick: the second track replaces the first.
		host.clickRow("Blue Sky.mp3");
		host.clickRow("Grey Sky.mp3");
		// Two taps still leave one file selected, which shows the second replaced the first.
		host.waitForText("1 file selected", 2000);
		host.click("OK");
		ShadowActivity shadow = Shadows.shadowOf(gallery);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// Grey Sky has _id 2, which is appended to the audio media base URI.
		assertEquals("content://media/external/audio/media/2", shadow.getResultIntent().getDataString());
	}

	@Test
	public void mediaGalleryPicksSeveralTracks() {
		Robolectric.setupContentProvider(Media.class, "media");
		// The multiple pick with a track list type; here the class is set directly instead of
		// being resolved.
		Intent pick = new Intent(IxnevexMediaGallery.INTENT_ACTION_PICK_MULTIPLE).setType("vnd.android.cursor.dir/track");
		Activity gallery = host.start(pick.setClass(RuntimeEnvironment.getApplication(), IxnevexMediaGallery.class));
		// Rain and Blue Sky have _id 3 and 1, so the result set must hold exactly those two URIs.
		host.clickRow("Rain.mp3");
		host.clickRow("Blue Sky.mp3");
		host.waitForText("2 files selected", 2000);
		host.click("OK");
		ShadowActivity shadow = Shadows.shadowOf(gallery);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The extra is a serializable set; Set equality compares contents, so a TreeSet of the
		// expected strings matches any Set implementation.
		assertEquals(new TreeSet<>(List.of("content://media/external/audio/media/1", "content://media/external/audio/media/3")),
				shadow.getResultIntent().getSerializableExtra(IxnevexMediaGallery.INTENT_EXTRA_URI));
	}

	/** The device's media store, holding three tracks of two albums by two artists. */
	public static class Media extends ContentProvider {
		/**
		 * TRACK names the columns of each TRACKS row in order; query maps each projected or
		 * selected column to its index here.
		 */
		private static final String[] TRACK = { "_id", "title_key", "_display_name", "artist_key", "album_key", "album_id", "album", "duration" };
		/**
		 * Durations are in milliseconds, and album_id ties each track to ALBUMS rows 10 and 11.
		 */
		private static final Object[][] TRACKS = {
				{ 1, "blue sky", "Blue Sky.mp3", "ana", "skies", 10, "Skies", 185000 },
				{ 2, "grey sky", "Grey Sky.mp3", "ana", "skies", 10, "Skies", 200000 },
				{ 3, "rain", "Rain.mp3", "ben", "weather", 11, "Weather", 90000 } };
		/**
		 * numsongs gives the album list its 2 tracks and 1 track labels.
		 */
		private static final String[] ALBUM = { "_id", "album_key", "album", "artist", "numsongs" };
		private static final Object[][] ALBUMS = { { 10, "skies", "Skies", "Ana", 2 }, { 11, "weather", "Weather", "Ben", 1 } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// A path ending in /albums is served from ALBUMS; every other path is served from
			// TRACKS.
			boolean albums = uri.getPath().endsWith("/albums");
			List<String> columns = List.of(albums ? ALBUM : TRACK);
			// The cursor has exactly the requested columns, in the caller's order.
			MatrixCursor cursor = new MatrixCursor(projection);
			// With a selection, only its first word is used as the column and the row value is
			// compared by equals with args[0]; for example album_key = ? with skies keeps tracks 1
			// and 2, while an Integer column never equals a String argument.
			for (Object[] row : albums ? ALBUMS : TRACKS) {
				// The gallery's selection is "column = ?".
				if (selection == null || row[columns.indexOf(selection.split(" ")[0])].equals(args[0])) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// A projected column missing from the list gives index -1 and throws.
						values[i] = row[columns.indexOf(projection[i])];
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Nothing to load, since all data sits in the static arrays.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The provider serves reads only: insert returns null and delete and update report no
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
