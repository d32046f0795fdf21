/*
 * Tests the profile screen: choosing an avatar and typing a nickname must store both in default
 * shared preferences, show them in settings and pass them to the engine. setUp resets the
 * SharedPreferencesUtil singleton and the engine shadow, stores the starting identity Lily with
 * avatar index 1, and reports a connected Wi-Fi with an address. Each test then drives the avatar
 * grid through tap and reads the stored name back through storedName.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen (avatar and nickname), reached from settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNameHeadActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		// Clearing the singleton makes SharedPreferencesUtil bind again to this test's
		// application, not to one left over from an earlier test.
		ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
		ShadowWcTransJni.reset();
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("key_user_name", "Lily").putInt("key_user_avatar_index", 1).commit();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.10"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}


	private static void tap(GridView grid, int position) {
		// getChildAt counts only the cells on screen, so the grid position is turned into a child
		// index by subtracting the first visible position. The position is also passed as the item
		// id.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
	}

	private String storedName() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("key_user_name", null);
	}

	@Test
	public void theChosenAvatarAndNicknameAreStoredShownInSettingsAndGivenToTheEngine() {
		ActivityController<BaseSettingsActivity> settings = Robolectric.buildActivity(BaseSettingsActivity.class).setup();
		settings.get().findViewById(R.id.lay_base_settings_avatar).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		// Stopping settings here lets restart().resume() later show whether settings reads the new
		// name and avatar again when the user comes back.
		settings.pause().stop();
		ActivityController<UpdateNameHeadActivity> profile = Robolectric.buildActivity(UpdateNameHeadActivity.class, intent).setup();

		// Grid position 4 is stored as avatar index 5, one higher; later, position 9 is stored as
		// 10.
		tap((GridView) profile.get().findViewById(R.id.gd_head), 4);
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_user_avatar_index", 0));
		EditText nickname = profile.get().findViewById(R.id.edit_nickname_et);
		nickname.setText("Tom");
		// "Tommy" replaces "Tom" 100 ms in. At 400 ms after "Tommy" the name is still Lily, and at
		// 600 ms it is Tommy. "Tom" is never stored, because the second edit restarts the wait.
		idle(100);
		nickname.setText("Tommy");
		idle(400);
		assertEquals("Lily", storedName()); // stored once typing has stopped for 500 ms
		idle(200);
		assertEquals("Tommy", storedName());

		profile.pause().stop().destroy();
		settings.restart().resume();
		assertEquals("Tommy", ((TextView) settings.get().findViewById(R.id.base_settings_user_name)).getText().toString());
		// The stored index 5 picks the drawable directly from AVATAR_PHOTOS_ARRAY.
		assertEquals(KeyConstants.AVATAR_PHOTOS_ARRAY[5], shadowOf(((ImageView) settings.get()
				.findViewById(R.id.base_settings_user_avatar)).getDrawable()).getCreatedFromResId());
		assertEquals("Tommy", ShadowWcTransJni.me().name);
		assertEquals(5, ShadowWcTransJni.me().head);
	}

	@Test
	public void theNicknameKeeps12CharactersAndAnEmptyOneBecomesTheDeviceName() {
		UpdateNameHeadActivity profile = Robolectric.buildActivity(UpdateNameHeadActivity.class).setup().get();
		EditText nickname = profile.findViewById(R.id.edit_nickname_et);
		nickname.setText("abcdefghijklmnop");
		idle(600);
		// Sixteen letters are cut to the first twelve, and an empty field stores Build.MODEL.
		assertEquals("abcdefghijkl", storedName());
		nickname.setText("");
		idle(600);
		assertEquals(Build.MODEL, storedName());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void tappingAnAvatarWhileTheChosenOneIsScrolledAwayMovesTheMark() {
		// In this short landscape layout the grid starts at position 0, and the stored avatar's
		// cell is off screen.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("key_user_avatar_index", 12).commit();
		UpdateNameHeadActivity profile = Robolectric.buildActivity(UpdateNameHeadActivity.class).setup().get();
		GridView grid = profile.findViewById(R.id.gd_head);
		assertEquals(0, grid.getFirstVisiblePosition());
		tap(grid, 0); // the 12th avatar has no cell on screen
		grid.setSelection(11);
		// Runs the scroll's layout on the main looper so the cells near position 11 exist before
		// the next tap.
		shadowOf(Looper.getMainLooper()).idle();
		tap(grid, 9);
		assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_user_avatar_index", 0));
		// Only position 9 may show the selection mark, so no earlier mark remains in a cell the
		// grid reused.
		for (int i = 0; i < grid.getChildCount(); i++) {
			int position = grid.getFirstVisiblePosition() + i;
			assertEquals("cell " + position, position == 9 ? View.VISIBLE : View.GONE,
					grid.getChildAt(i).findViewById(R.id.user_photo_image_sel).getVisibility());
		}
	}
}
