package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.utils.RingVibrateUtil;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, reached from the main screen's settings icon. */
@RunWith(RobolectricTestRunner.class)
public class BaseSettingsActivityTest {

	/**
	 * The sandbox application, whose default preferences setUp seeds and the switch checks read
	 * back.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		// the app's singletons outlive a test's application in the sandbox
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
		ReflectionHelpers.setStaticField(RingVibrateUtil.class, "instance", null);
		ShadowWcTransJni.reset();
		app = RuntimeEnvironment.getApplication();
		// commit() writes before returning, so a screen built later in the test already reads Lily
		// and avatar index 3.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("key_user_name", "Lily").putInt("key_user_avatar_index", 3).commit();
		// 1000 blocks of 4 KiB, 250 free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
	}

	/**
	 * Returns the settings screen built from the exact intent the icon started, so anything the
	 * main screen puts in it reaches the screen under test.
	 */
	private Activity openFromMainScreen() throws Exception {
		Activity main = Robolectric.buildActivity(MicroTransmitActivity.class).setup().get();
		MicroTransmitActivityTest.connectWifi("HomeNet", "192.168.1.10"); // after the main screen, so that only settings tells the engine
		main.findViewById(R.id.microtransmit_right_icon).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BaseSettingsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BaseSettingsActivity.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProfileStorageAndStoresTheSwitches() throws Exception {
		Activity settings = openFromMainScreen();
		// Moves the main looper's clock 3 s ahead so that posted and delayed work on it runs
		// before the rows are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals("Lily", text(settings, R.id.base_settings_user_name));
		assertEquals(Build.BRAND, text(settings, R.id.base_settings_user_brand));
		// The avatar is checked by the resource its drawable was created from, which must be entry
		// 3 of AVATAR_PHOTOS_ARRAY, the index stored in setUp.
		assertEquals(KeyConstants.AVATAR_PHOTOS_ARRAY[3], shadowOf(((ImageView) settings.findViewById(R.id.base_settings_user_avatar))
				.getDrawable()).getCreatedFromResId());
		assertEquals(settings.getString(R.string.base_settings_available_storage, Formatter.formatShortFileSize(settings, 250L * 4096)),
				text(settings, R.id.base_settings_available_storage));
		assertEquals(settings.getString(R.string.base_settings_used_storage, Formatter.formatShortFileSize(settings, 750L * 4096)),
				text(settings, R.id.base_settings_used_storage));
		// 750 used blocks out of 1000 total gives 75 percent on the bar.
		assertEquals(75, ((ProgressBar) settings.findViewById(R.id.base_settings_storage_progress)).getProgress());
		// handed to the engine with this phone's udid
		assertEquals(ShadowWcTransJni.udidFromIp("192.168.1.10"), ShadowWcTransJni.me().udid);
		assertEquals("Lily", ShadowWcTransJni.me().name);
		assertEquals(3, ShadowWcTransJni.me().head);

		// defaults: ringtone on, vibration off; a tap turns each over
		assertEquals(settings.getString(R.string.base_settings_status_on), text(settings, R.id.base_settings_ringtone_status));
		assertEquals(settings.getString(R.string.base_settings_status_off), text(settings, R.id.base_settings_vibrator_status));
		settings.findViewById(R.id.base_settings_ringtone_ck).performClick();
		settings.findViewById(R.id.base_settings_vibrator_ck).performClick();
		// The fallback of each getBoolean is the screen's default, so each check passes only if
		// the tap actually stored the flipped value.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_ringtone", true));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_vibrator", false));
		assertEquals(settings.getString(R.string.base_settings_status_off), text(settings, R.id.base_settings_ringtone_status));
		assertEquals(settings.getString(R.string.base_settings_status_on), text(settings, R.id.base_settings_vibrator_status));
	}

	@Test
	public void theSwitchesDecideWhetherRingVibrateUtilPlaysAndVibrates() {
		// Built directly, with no Wi-Fi connected; this test needs only the switches.
		Activity settings = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
		RingVibrateUtil util = RingVibrateUtil.getInstance(settings);
		// Reads the util's private SoundPool "sp" and marks connectsuccess as loaded, so that a
		// play of it is recorded.
		SoundPool pool = ReflectionHelpers.getField(util, "sp");
		shadowOf(pool).notifyResourceLoaded(R.raw.connectsuccess, true);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

		// With the defaults (ringtone on, vibration off), ringVibrator(1) plays connectsuccess and
		// leaves the vibrator idle.
		util.ringVibrator(1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.connectsuccess));
		assertFalse(shadowOf(vibrator).isVibrating());

		// Forgets the first play, so the next check sees only what the second call does.
		shadowOf(pool).clearPlayed();
		settings.findViewById(R.id.base_settings_ringtone_ck).performClick();
		settings.findViewById(R.id.base_settings_vibrator_ck).performClick();
		util.ringVibrator(1);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.connectsuccess));
		assertTrue(shadowOf(vibrator).isVibrating());
		// Once the switches are flipped, the vibrator runs the pattern 100, 400, 100, 400 ms and
		// no sound plays.
		assertArrayEquals(new long[] {100, 400, 100, 400}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void withoutWifiTheEngineIsNotToldAndATipShows() {
		Activity settings = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
		assertEquals(settings.getString(R.string.noconnect_wifi_network), ShadowToast.getTextOfLatestToast());
		assertEquals("", ShadowWcTransJni.me().name);
		// The profile row still shows the stored name even though the engine was not told.
		assertEquals("Lily", text(settings, R.id.base_settings_user_name));
	}

	@Test
	public void theRowsOpenProfileAndAbout() {
		Activity settings = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
		settings.findViewById(R.id.lay_base_settings_avatar).performClick();
		assertEquals(UpdateNameHeadActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.lay_base_settings_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFastSwipeRightOfMoreThan350PxCloses() {
		Activity settings = Robolectric.buildActivity(BaseSettingsActivity.class).setup().get();
		View layout = settings.findViewById(R.id.mainlayout);
		// A 300 px swipe is below the 350 px needed, so the screen stays open; the 400 px swipe
		// below must close it.
		swipe(layout, 300);
		assertFalse(settings.isFinishing());
		swipe(layout, 400);
		assertTrue(settings.isFinishing());
	}

	/**
	 * Sends a horizontal swipe: down at x=10, y=300, two moves to half and then the full distance,
	 * and up 110 ms after the down. y never changes, so only the x distance and the speed count.
	 */
	private static void swipe(View view, float distance) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10 + distance / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10 + distance, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10 + distance, 300, 0));
	}
}
