package com.ixnevex.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixnevex.android.host.AppHost;
import com.ixnevex.android.host.AppTestRunner;
import com.ixnevex.android.transport.sms.SMSReceiver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Wake-up broadcasts: a data SMS on the registered port, and C2DM registration and messages. */
@RunWith(AppTestRunner.class)
public class ReceiversTest {
	private static final String ALICE = "alice@example.com";
	private static final int SMS_PORT = 16001;
	private AppHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.close();
		}
	}

	/** A data SMS as the radio delivers it: SMS-DELIVER PDU with a port-addressing user data header. */
	static Intent wakeUpSms(int port, String text) {
		return wakeUpSms(new byte[] {1, (byte) 0x91}, port, text); // no service centre digits
	}

	static Intent wakeUpSms(byte[] serviceCentre, int port, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(serviceCentre);
		pdu.writeBytes(new byte[] {0x40, 4, (byte) 0x81, 0x21, 0x43, 0, 4}); // DELIVER with header, sender 1234, 8-bit data
		pdu.writeBytes(new byte[] {0x52, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00}); // time stamp
		byte[] data = text.getBytes(StandardCharsets.US_ASCII);
		pdu.write(7 + data.length);
		pdu.writeBytes(new byte[] {6, 5, 4, (byte) (port >> 8), (byte) port, 0, 0});
		pdu.writeBytes(data);
		Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:" + port));
		intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
		intent.putExtra("format", "3gpp");
		// The platform resolves the manifest's filter (scheme sms, host localhost); Robolectric
		// registers manifest receivers by action only, so the resolution is done here.
		intent.setClass(RuntimeEnvironment.getApplication(), SMSReceiver.class);
		return intent;
	}

	static Intent c2dm(String action) {
		Intent intent = new Intent("com.google.android.c2dm.intent." + action);
		intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		return intent;
	}

	/** Alice signed in, regular polling stopped and a popup waiting at the gateway for the next poll. */
	private void popupWaiting() {
		ReconnectTest.signIn(host, ALICE, "alice-pass");
		host.pump(6000); // the sign-in's own traffic (avatars, ads) is over
		assertTrue(host.gateway.setPollingInterval(ALICE, 3600000));
		host.pump(4500);
		assertTrue(host.gateway.sendPopup(ALICE, "Waiting", "Fetched by a poll", ""));
		host.pump(4500);
		assertFalse(WakeUpTest.notified("Waiting"));
	}

	/** The gateway enables the SMS wake-up: its port is registered and told; an SMS on it makes the client poll. */
	@Test
	public void wakeUpSmsOnTheRegisteredPortPolls() throws Exception {
		host = new AppHost();
		String transports = Files.readAllLines(Paths.get("stubs/gateway/appparam.txt")).stream()
				.filter(l -> l.startsWith("M_EP_MIMMP_TRANSPORT=")).findFirst().get();
		host.gateway.putAppParam("M_EP_MIMMP_TRANSPORT", transports.substring(21)
				.replace("|${WAKEUP:2}|0|0|2000|", "|${WAKEUP:2}|1|" + SMS_PORT + "|2000|"));
		popupWaiting();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(SMS_PORT, SMSReceiver.getSmsCirPort(app));
		assertEquals(SMS_PORT, host.gateway.getSmsPort(ALICE));
		app.sendBroadcast(wakeUpSms(SMS_PORT + 1, "WAKEUP")); // another port: not for this program
		host.pump(4500);
		assertFalse(WakeUpTest.notified("Waiting"));
		app.sendBroadcast(wakeUpSms(SMS_PORT, "WAKEUP"));
		host.pumpUntil(() -> WakeUpTest.notified("Waiting"), 10000);
	}

	/** With the program not running, a wake-up SMS on the registered port shows the wake-up notification. */
	@Test
	public void wakeUpSmsWithoutTheProgramNotifies() {
		Application app = RuntimeEnvironment.getApplication();
		SMSReceiver.setSmsCirPort(app, SMS_PORT); // registered by an earlier run
		app.sendBroadcast(wakeUpSms(new byte[] {0}, SMS_PORT, "WAKEUP")); // no service centre address at all
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(WakeUpTest.notified(app.getString(ixnevex.android.microsoft.wlm.R.string.MessageSMS_Wakeup)));
	}

	/** REGISTRATION sends the id with command 26; WAKEUP and POLL make the client poll; an Ads extra shows an ad. */
	@Test
	public void c2dmRegistrationMessagesAndAds() throws Exception {
		host = new AppHost();
		popupWaiting();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(c2dm("REGISTRATION").putExtra("registration_id", "reg-1"));
		host.pumpUntil(() -> host.gateway.getCoreCommands().contains("26 12 reg-1"), 10000);
		app.sendBroadcast(c2dm("RECEIVE").putExtra("kind", "WAKEUP"));
		host.pumpUntil(() -> WakeUpTest.notified("Waiting"), 10000);
		host.pump(4500);
		assertTrue(host.gateway.sendPopup(ALICE, "Polled", "Fetched by a poll", ""));
		host.pump(4500);
		assertFalse(WakeUpTest.notified("Polled"));
		app.sendBroadcast(c2dm("RECEIVE").putExtra("kind", "POLL"));
		host.pumpUntil(() -> WakeUpTest.notified("Polled"), 10000);
		app.sendBroadcast(c2dm("RECEIVE").putExtra("Ads", "Pushed%20ad%7CAd%20text%7C7"));
		host.pumpUntil(() -> WakeUpTest.notified("Pushed ad"), 10000);
	}
}
