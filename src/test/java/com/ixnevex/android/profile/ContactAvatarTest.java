package com.ixnevex.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixnevex.android.cores.im.core.CoreIMContact;
import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.WithBob;

import ixnevex.android.microsoft.wlm.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

/**
 * A contact's avatar: fetched when its hash changes (120 code 7 -> 213 -> 211 -> 208/209), shown
 * in the contact list, read back from the cache for a hash it already has, and the cache purged
 * under its 2 MiB limit at the next start.
 */
public class ContactAvatarTest extends WithBob {
	private static final String BOB = "bob@example.com";

	@Test
	public void contactAvatarShownCachedAndPurged() throws Exception {
		Activity main = Steps.signIn(host);
		bob.sendMessage(Steps.ALICE, "hi"); // avatars are fetched for contacts one talks with
		host.waitForText("Bob says: hi", 10000);
		host.pumpUntil(() -> !bob().getAvatarPath().isEmpty(), 10000); // his avatar as it was
		File first = newAvatar(picture(0x3F7FBF, 700 * 1024));
		main.findViewById(R.id.ixnevexBtn1).performClick();
		host.pump(500);
		View row = (View) AppHost.find("Bob").getParent();
		assertTrue(((ImageView) row.findViewById(R.id.wlm_list_contact_status_avatar)).getDrawable() instanceof BitmapDrawable);

		File second = newAvatar(picture(0xBF3F3F, 700 * 1024));
		File third = newAvatar(picture(0x3FBF5F, 700 * 1024));
		assertTrue(first.setLastModified(1000));
		byte[] again = picture(0x3F7FBF, 700 * 1024);
		assertTrue(bob.uploadAvatar(again));
		host.pumpUntil(() -> first.getPath().equals(bob().getAvatarPath()), 10000);
		assertEquals(1000, first.lastModified()); // from the cache, not downloaded again

		host.close(); // the next start purges the oldest avatars: 4 x 700 KiB is over 2 MiB
		host = new AppHost();
		host.launch();
		host.pumpUntil(() -> !second.exists(), 10000);
		assertTrue(first.exists() && third.exists());
		assertFalse(second.exists());
	}

	private CoreIMContact bob() {
		return Steps.service(host).getContactInformation(BOB);
	}

	/** Bob uploads a new avatar; alice's client fetches it; returns the file it keeps. */
	private File newAvatar(byte[] data) {
		String before = bob().getAvatarPath();
		assertTrue(bob.uploadAvatar(data));
		host.pumpUntil(() -> !bob().getAvatarPath().equals(before), 30000);
		File file = new File(bob().getAvatarPath());
		assertEquals(data.length, file.length());
		return file;
	}

	/** A PNG of one colour, padded after its end to size bytes. */
	private static byte[] picture(int rgb, int size) {
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF000000 | rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.write(new byte[size - out.size()], 0, size - out.size());
		out.write(rgb); // differs even where the host's PNGs look alike
		return out.toByteArray();
	}
}
