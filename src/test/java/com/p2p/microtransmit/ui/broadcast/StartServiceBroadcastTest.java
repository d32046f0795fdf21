/*
 * Tests the Wi-Fi connect broadcast: with a stored identity of Alice and avatar 7, a connect
 * should start the engine under that identity. No start should happen while a transfer or
 * one-to-one flag is set, or when the network looks like the app's own hotspot.
 */
package com.p2p.microtransmit.ui.broadcast;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.ui.activity.MicroTransmitActivityTest;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class StartServiceBroadcastTest {

	private static final String IP = "192.168.1.40";

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferencesUtil spf;

	@Before
	public void setUp() {
		MicroTransmitActivityTest.resetApp();
		spf = SharedPreferencesUtil.getInstance(app);
		spf.setValue("key_user_name", "Alice");
		spf.setValue("key_user_avatar_index", 7);
	}

	/** What the phone broadcasts once Wi-Fi has connected. */
	private void wifiConnected(String ssid, String ip) throws Exception {
		// The connection info is set before the broadcast, since the receiver reads the IP and
		// SSID from it. Idling the main looper delivers the broadcast.
		MicroTransmitActivityTest.connectWifi(ssid, ip);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiConnectStartsTheEngineWithThisPhonesIdentity() throws Exception {
		wifiConnected("HomeNet", IP);

		MicroTransmitActivityTest.assertEngineStartedAs(IP, "Alice", 7);
	}

	@Test
	public void noRestartDuringATransferOrAOneToOneOrOnAnAppHotspot() throws Exception {
		spf.setValue("is_transfering", true);
		wifiConnected("HomeNet", IP);
		// Mode stays 0 here, unlike the 2 the main screen reaches in the invite tests.
		assertEquals(0, ShadowWcTransJni.mode());

		// Each flag is cleared before the next case, so each case tests only one reason not to
		// start.
		spf.setValue("is_transfering", false);
		spf.setValue("is_onetoone", true);
		wifiConnected("HomeNet", IP);
		assertEquals(0, ShadowWcTransJni.mode());

		spf.setValue("is_onetoone", false);
		// An SSID starting with MT_ and a 192.168.43 address is treated as the app's own hotspot.
		wifiConnected("MT_Bob", "192.168.43.2");
		assertEquals(0, ShadowWcTransJni.mode());
	}
}
