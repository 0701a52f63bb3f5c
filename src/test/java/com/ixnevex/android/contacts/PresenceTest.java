package com.ixnevex.android.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Vibrator;
import com.ixnevex.android.framework.media.sound.Sound;
import com.ixnevex.android.framework.media.sound.SoundListener;
import com.ixnevex.android.framework.media.sound.SoundPool;
import com.ixnevex.android.host.AppHost;
import gateway.GatewayClient;
import ixnevex.android.microsoft.wlm.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixnevex.android.host.AppTestRunner;

/** A contact's presence, nickname and personal message follow the other account; "now online" with toaster, sound and vibration as the settings allow. */
@RunWith(AppTestRunner.class)
public class PresenceTest extends ContactsBase {
	@Test
	public void presenceNicknameAndMessageFollowTheOtherAccountWithToasterSoundAndVibration() {
		GatewayClient bob = other("bob@example.com", "bob-pass");
		signIn(ALICE, "alice-pass");
		long signedIn = System.currentTimeMillis();
		settings(R.id.im_settings_notifications_sounds_contact_connect, R.id.im_settings_notifications_vibrate_contact_connect);
		// The sound is played through the platform's media player, which needs to know the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<Sound> played = new ArrayList<>();
		Sound connect = SoundPool.obtainSound("wlm_sound_connect");
		connect.addSoundListener(new SoundListener() {
			public void actionSoundPlay(Sound source) {
				played.add(source);
			}

			public void actionSoundStop(Sound source) {
			}

			public void actionSoundLoop(Sound source, int loopLeft) {
			}
		});
		// The client holds back "now online" notices for 8 s after the first presence change.
		host.pump(Math.max(0, signedIn + 8500 - System.currentTimeMillis()));

		bob.setPresence(0, "Bobby");
		bob.setPresence(3, "Gone fishing");
		host.waitForText("Bobby", 10000);
		// The list shows the personal message with a trailing space.
		host.waitForText("Gone fishing ", 10000);
		bob.setStatus(GatewayClient.OFFLINE);
		host.waitForText("Friends (0/2)", 10000);
		bob.setStatus(GatewayClient.ONLINE);
		host.waitForText("Bobby is now online", 10000);
		assertTrue(AppHost.texts(null).contains("Friends (1/2)"));
		assertEquals(1, played.size());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, Shadows.shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void contactSigningOutWhileHisEmptyChatIsOpenShowsOffline() {
		GatewayClient bob = other("bob@example.com", "bob-pass");
		signIn(ALICE, "alice-pass");
		long signedIn = System.currentTimeMillis();
		tap("Bob");
		host.waitForText("Conversation with Bob", 5000);
		host.pump(Math.max(0, signedIn + 8500 - System.currentTimeMillis())); // past the held-back 8 s
		bob.signOut();
		main.findViewById(R.id.ixnevexBtn1).performClick();
		host.waitForText("Friends (0/2)", 10000);
	}
}
