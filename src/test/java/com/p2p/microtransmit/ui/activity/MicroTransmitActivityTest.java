package com.p2p.microtransmit.ui.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.service.AudioPlayerService;
import com.p2p.microtransmit.service.IAudioPlayerService;
import com.p2p.microtransmit.shadows.ShadowWcHttp;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.Collection;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MicroTransmitActivityTest {

	private static final String IP = "192.168.1.23";
	private static final long BOB = 77;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MicroTransmitActivity> main;
	/**
	 * Sensor timestamps only move forward across shakes in one test; each event adds 10 ms.
	 */
	private long sensorTimeMs = 20000;

	/** What earlier tests left in the app's singletons and the stand-ins is cleared. */
	public static void resetApp() {
		ShadowWcTransJni.reset();
		ShadowWcHttp.reset();
		// Clearing the cached instance makes the next getInstance build a fresh one, so stored
		// values from an earlier test are not reused.
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(MicroTransmitActivity.class, "service", null);
		TransferData transferData = TransferData.getInstance(RuntimeEnvironment.getApplication());
		// Stops any engine an earlier test left running, so waits on its mode start from a stopped
		// state.
		transferData.transStopService();
		((Collection<?>) ReflectionHelpers.getField(transferData, "mObserverList")).clear();
	}

	/** The phone is on the Wi-Fi network ssid with the address ip. */
	public static void connectWifi(String ssid, String ip) throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The BSSID and COMPLETED state make the connection look established; the MAC set next is
		// the one assertEngineStartedAs expects.
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** The engine runs with this phone's identity: udid from ip, nickname, avatar, brand, MAC, IP, OS, version, status 1. */
	public static void assertEngineStartedAs(String ip, String name, int head) {
		ShadowWcTransJni.Peer me = ShadowWcTransJni.me();
		assertEquals(2, ShadowWcTransJni.mode());
		assertEquals(ShadowWcTransJni.udidFromIp(ip), me.udid);
		assertEquals(name, me.name);
		assertEquals(head, me.head);
		assertEquals(DeviceUtils.getPhoneBrandName(), me.device);
		assertEquals("aa:bb:cc:dd:ee:ff", me.mac);
		assertEquals(ip, me.ip);
		assertEquals(DeviceUtils.getOsType(), me.os);
		assertEquals(DeviceUtils.getSystemVersion(), me.version);
		assertEquals(1, me.status);
	}

	@Before
	public void setUp() throws Exception {
		resetApp();
		// Without an accelerometer the screen has no sensor for shake detection, and shake() would
		// reach no listener.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// This SSID and address count as valid Wi-Fi; the pair used in the no-Wi-Fi test does not.
		connectWifi("HomeNet", IP);
		SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(app);
		spf.setValue("key_user_name", "Alice");
		spf.setValue("key_user_avatar_index", 5);
	}

	@After
	public void tearDown() {
		if (main != null) {
			// Destroying the screen releases its service binding and receivers before the next
			// test.
			main.pause().stop().destroy();
		}
		// The static service field outlives the activity, so it is cleared here as well.
		ReflectionHelpers.setStaticField(MicroTransmitActivity.class, "service", null);
	}

	private MicroTransmitActivity openMain() throws Exception {
		main = Robolectric.buildActivity(MicroTransmitActivity.class).setup();
		waitFor(() -> ShadowWcTransJni.mode() == 2);
		return main.get();
	}

	@Test
	public void mainScreenShowsTheTransferredBytesAndOpensItsEntries() throws Exception {
		// 700 MiB is 734003200 bytes; the current-size label should show it in short form, and the
		// end label 1000 MiB.
		SharedPreferencesUtil.getInstance(app).setValue("key_trans_file_total_size", 700L * 1024 * 1024);
		MicroTransmitActivity activity = openMain();
		TextView current = activity.findViewById(R.id.tv_current_size);
		String expected = Formatter.formatShortFileSize(activity, 700L * 1024 * 1024);
		// The label is polled until it shows the stored total, after 600 ms of idle.
		idle(600);
		waitFor(() -> expected.equals(current.getText().toString()));

		assertEquals(expected, current.getText().toString());
		assertEquals(Formatter.formatShortFileSize(activity, 1000L * 1024 * 1024),
				((TextView) activity.findViewById(R.id.tv_end_size)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_music).getVisibility());
		// Parallel arrays: entry i must start screens[i].
		int[] entries = { R.id.iv_history, R.id.iv_share, R.id.iv_onetoone, R.id.iv_manytomany, R.id.microtransmit_right_icon };
		Class<?>[] screens = { TransmitFileActivity.class, ShareMicroTransmitActivity.class, OneToOneTransmitActivity.class,
				ConnectionActivity.class, BaseSettingsActivity.class };
		for (int i = 0; i < entries.length; i++) {
			assertTrue(activity.findViewById(entries[i]).performClick());
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void musicEntryShowsWhileThePlayerPlays() throws Exception {
		final IAudioPlayerService playing = new IAudioPlayerService.Default() {
			@Override
			public boolean isPlaying() {
				return true;
			}
		};
		// Binding AudioPlayerService yields this binder, whose local interface is the stub that
		// always reports playing.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return playing;
			}
		});
		MicroTransmitActivity activity = openMain();
		// The music entry is checked after a pause and resume, when the screen looks at the player
		// again.
		main.pause().resume();

		View music = activity.findViewById(R.id.iv_music);
		assertEquals(View.VISIBLE, music.getVisibility());
		music.performClick();
		assertEquals(AudioPlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closingTheMainScreenLetsThePlayerServiceGoSoTheNextOneBindsIt() throws Exception {
		RecordsFixture.playerService();
		MicroTransmitActivity first = openMain();
		main.pause().stop().destroy();
		// The activity is its own ServiceConnection, so it must be among the unbound ones after
		// destroy and among the bound ones for the next screen.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(first));

		MicroTransmitActivity next = openMain();
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(next));
	}

	@Test
	public void backTwiceWithin2500msExits() throws Exception {
		MicroTransmitActivity activity = openMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.application_exit_tips), ShadowToast.getTextOfLatestToast());
		// 2600 ms is past the 2500 ms window, so the next press counts as a first press again and
		// only the third one exits.
		Thread.sleep(2600); // the screen times the presses by the wall clock
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		// After exit the engine reports running state -1.
		assertEquals(-1, TransferData.getInstance(app).getJniRunningState());
	}

	@Test
	public void firstOnlineStatusShowsTheShakeTipOnce() throws Exception {
		MicroTransmitActivity activity = openMain();
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "pixel");
		final SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(app);
		// The popshowed flag is stored once the tip has been shown, which tells when to look for
		// the popup.
		waitFor(() -> spf.getValue("popshowed", false));

		PopupWindow tip = ReflectionHelpers.getField(activity, "mShakeTipPopWindow");
		assertTrue(tip.isShowing());
		tip.getContentView().findViewById(R.id.shake_close_btn).performClick();
		assertFalse(tip.isShowing());

		main.pause().stop().destroy();
		main = null;
		// Stops the engine so the second screen's openMain waits for a fresh start.
		TransferData.getInstance(app).transStopService();
		activity = openMain();
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "pixel");
		idle(100);
		// Idle, a real sleep, then idle again, so that work done off the main thread has time to
		// reach the screen; the stored flag keeps the popup from being created at all.
		Thread.sleep(300);
		idle(100);
		assertNull(ReflectionHelpers.getField(activity, "mShakeTipPopWindow"));
	}

	@Test
	public void validWifiStartsTheEngineWithThisPhonesIdentity() throws Exception {
		openMain();

		assertEngineStartedAs(IP, "Alice", 5);
	}

	@Test
	public void withoutValidWifiTheEngineStaysOffAndWifiIsTurnedBackOn() throws Exception {
		connectWifi("MT_Bob", "192.168.43.5");
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		main = Robolectric.buildActivity(MicroTransmitActivity.class).setup();
		assertFalse(wifi.isWifiEnabled());

		waitFor(() -> wifi.isWifiEnabled());
		assertTrue(wifi.isWifiEnabled());
		// Mode 0 means the engine was never started, while Wi-Fi was switched off and then back
		// on.
		assertEquals(0, ShadowWcTransJni.mode());
	}

	private void shake() {
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// 150 samples of plain gravity, 1.5 s at 10 ms steps, then one sample of magnitude about
		// 58.3 (square root of 900 + 900 + 1600); timestamps are in nanoseconds.
		for (int i = 0; i < 150; i++) {
			sensorTimeMs += 10;
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0f, 0f, 9.8f }).setTimestamp(sensorTimeMs * 1000000L).build());
		}
		sensorTimeMs += 10;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 30f, -30f, 40f }).setTimestamp(sensorTimeMs * 1000000L).build());
	}

	@Test
	public void shakeMatchOpensTheFileScreenWithThatPeer() throws Exception {
		openMain();
		ShadowWcTransJni.peerIn(BOB, "Bob", 3, "pixel");
		idle(100);
		// Marks Bob as shaking too, so this phone's shake finds a match.
		ShadowWcTransJni.peerShakes(BOB);

		shake();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.shaking_match_friend), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// After 300 ms the matching dialog has closed and the file screen has been started for Bob
		// with transfer type 0.
		idle(300);

		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FileTransferActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("transfer_extras_type", -1));
		assertEquals(BOB, intent.getLongExtra("transfer_extras_id", -1));
	}

	@Test
	public void shakeWithoutMatchSaysNoMatchedFriendAfter3s() throws Exception {
		openMain();

		shake();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With no peer the dialog is still up after 300 ms; the test waits for the no-match toast,
		// after which the dialog is gone and no screen has been started.
		idle(300);
		assertTrue(dialog.isShowing());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals(app.getString(R.string.no_matched_friend), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
