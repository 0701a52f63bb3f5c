package com.ixnevex.android.profile;

import static com.ixnevex.android.profile.Steps.ALICE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ixnevex.android.framework.ui.ixnevexCarousel.IxnevexCarousel;
import com.ixnevex.android.host.WithBob;

import ixnevex.android.microsoft.wlm.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The own avatar: a default one picked in the carousel (216 index), a gallery picture (the 1 MiB
 * limit refuses a larger one) or a photo uploaded (216 upload id, 206); bob downloads it (213).
 */
public class OwnAvatarTest extends WithBob {
	private Activity main;

	@Before
	public void signInAlice() {
		main = Steps.signIn(host);
	}

	@Test
	public void carouselGalleryAndPhotoAvatarsReachContact() throws Exception {
		// The own avatar comes after the sign-in (213): the carousel shows it, then the next one, the ball (1).
		host.pumpUntil(() -> !Steps.service(host).getMyCoreIMContact().getAvatarPath().isEmpty(), 10000);
		Steps.openProfile(host, main);
		main.findViewById(R.id.carousel_right_image).performClick();
		host.click("OK");
		host.pumpUntil(() -> "1".equals(Steps.told(bob, ALICE, 7)), 10000);
		Steps.openProfile(host, main);
		assertEquals(R.drawable.wlm_avatar_ball, Shadows.shadowOf(((ImageView) main.findViewById(R.id.carousel_avatar_image))
				.getDrawable()).getCreatedFromResId());

		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Gallery.path = picture("big.png", 1024 * 1024).getPath();
		Steps.pick(host, main, R.id.wlm_profile_button_open_gallery, new Intent().setData(Uri.parse("content://gallery/1")));
		host.waitForText(main.getString(R.string.wlm_avatar_size_limit_exceed).replace("{0}", "1"), 5000);
		host.click("OK");
		File small = picture("small.png", 1024 * 1024 - 1);
		Gallery.path = small.getPath();
		Steps.pick(host, main, R.id.wlm_profile_button_open_gallery, new Intent().setData(Uri.parse("content://gallery/2")));
		host.click("OK");
		assertArrayEquals(Files.readAllBytes(small.toPath()), newAvatarAtBob());

		Steps.openProfile(host, main);
		Steps.pick(host, main, R.id.wlm_profile_button_take_photo,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		File photo = new File(((IxnevexCarousel<?>) main.findViewById(R.id.wlm_profile_carousel)).getCurrentResources().getPath());
		host.click("OK");
		assertArrayEquals(Files.readAllBytes(photo.toPath()), newAvatarAtBob());
	}

	/** A PNG file of size bytes (a small picture padded after its end). */
	private File picture(String name, int size) throws Exception {
		File file = new File(main.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.write(new byte[(int) (size - file.length())]);
		}
		return file;
	}

	/** Alice's avatar as bob downloads it, once bob is told of a new hash. */
	private byte[] newAvatarAtBob() {
		String before = Steps.told(bob, ALICE, 7);
		host.pumpUntil(() -> !before.equals(Steps.told(bob, ALICE, 7)), 60000);
		return bob.getAvatar(ALICE);
	}

	/** The gallery: one picture, whose path the test sets. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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
