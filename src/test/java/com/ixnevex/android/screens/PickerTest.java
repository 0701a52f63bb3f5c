package com.ixnevex.android.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixnevex.android.framework.ui.ixnevexExplorer.IxnevexExplorer;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import ixnevex.android.microsoft.wlm.R;

/** The program's pickers as other apps use them: the file explorer and the media gallery. */
@RunWith(AppTestRunner.class)
public class PickerTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void explorerPicksAPictureForAnotherAppThroughItsProvider() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures");
		dir.mkdirs();
		File cat = new File(dir, "cat.png");
		try (FileOutputStream out = new FileOutputStream(cat)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] picture = Files.readAllBytes(cat.toPath());
		Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);
		// Another app asks for a picture; the manifest's filter sends it to the explorer.
		Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
		pick.setComponent(pick.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
		Activity explorer = host.start(pick);
		ListView list = explorer.findViewById(R.id.listFile);
		for (String name : dir.getAbsolutePath().substring(1).split("/")) {
			open(list, name);
		}
		assertEquals(dir.getAbsolutePath(), AppHost.texts(explorer.findViewById(R.id.textCurrentDirectory)).get(0));
		assertFalse("only pictures are listed", names(list).contains("notes.txt"));
		// The picture's row shows its preview, decoded in the background.
		ImageView preview = AppHost.find("cat.png").getRootView().findViewById(R.id.previewImage);
		host.pumpUntil(() -> preview.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 16, 5000);
		open(list, "cat.png");

		ShadowActivity shadow = Shadows.shadowOf(explorer);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Uri uri = shadow.getResultIntent().getData();
		assertEquals("content", uri.getScheme());
		// The other app reads the file's details and content through the explorer's provider.
		try (Cursor c = explorer.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.SIZE }, null, null, null)) {
			c.moveToFirst();
			assertEquals("cat.png", c.getString(0));
			assertEquals(picture.length, c.getLong(1));
		}
		// Left open: closing a descriptor under Robolectric needs java.io opened to it.
		InputStream in = explorer.getContentResolver().openInputStream(uri);
		assertArrayEquals(picture, in.readAllBytes());
	}

	/** Taps the explorer's row of that name (scrolled to, as the user does). */
	private void open(ListView list, String name) {
		int position = names(list).indexOf(name);
		list.performItemClick(null, position, position);
		host.pump(200);
	}

	private static java.util.List<String> names(ListView list) {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
