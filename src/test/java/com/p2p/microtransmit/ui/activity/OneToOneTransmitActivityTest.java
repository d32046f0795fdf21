/*
 * Drives the one-to-one screen under Robolectric in three roles: sending by raising this device's
 * own hotspot, receiving by scanning for another device's hotspot and joining it, and the
 * recommend layer that serves the app's page over HTTP. Each test calls
 * HotspotTestSupport.reset(), reaches the screen by clicking through the main screen, and builds
 * the activity from the intent that click started. Peers are made to arrive through
 * ShadowWcTransJni. A pairing counts as done when the next started intent targets
 * FileTransferActivity with that peer's udid. Helpers fake scan results, the Wi-Fi connection and
 * the back key.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.shadows.ShadowWcTransJni;
import com.p2p.microtransmit.ui.view.RandomGroupView;
import com.p2p.microtransmit.ui.view.RandomItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.app;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.asset;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.get;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.hotspot;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.next;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.startApp;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.waitFor;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one (main screen → one-to-one): sender, receiver and the recommend layer. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneTransmitActivityTest {

	/**
	 * The loopback address and port where the page server is fetched; tests expect get(PAGE) to
	 * give null once the layer or screen has closed it.
	 */
	private static final String PAGE = "http://127.0.0.1:4434/";

	private ActivityController<OneToOneTransmitActivity> controller;
	private OneToOneTransmitActivity screen;

	@Before
	public void setUp() throws Exception {
		// Runs before anything else, so hotspot and engine state from an earlier test does not
		// carry into this one.
		HotspotTestSupport.reset();
		startApp().findViewById(R.id.iv_onetoone).performClick();
		// Built from the intent the main screen's click started rather than a bare one, so the
		// screen gets whatever extras that click puts in.
		controller = Robolectric.buildActivity(OneToOneTransmitActivity.class, next()).setup();
		screen = controller.get();
		// Advances the main looper 100 ms, so work the screen posted while starting runs before
		// the test acts.
		idle(100);
	}

	@After
	public void tearDown() {
		// Only a screen still alive is driven through pause, stop and destroy; a test may already
		// have destroyed it.
		if (!screen.isDestroyed()) {
			controller.pause().stop().destroy(); // stops its timers
		}
	}

	@Test
	public void senderOpensTheFileScreenWithThePeerThatJoins() throws Exception {
		screen.findViewById(R.id.send_header_iv).performClick();
		idle(100);
		// The SSID is "MT_" plus the device model, and the key is the same fixed value the
		// receiver test finds in its network configuration, so both sides agree.
		assertTrue(wifi().isWifiApEnabled());
		assertEquals("MT_" + Build.MODEL, hotspot().getStartedApConfiguration().SSID);
		assertEquals("2012110312123", hotspot().getStartedApConfiguration().preSharedKey);
		// Hotspot start-up finishes off the main thread; waitFor polls up to 600 times, 10 ms
		// apart (about 6 s), running the looper between polls, and returns without failing on
		// timeout, so the asserts after it are what catch a stall.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowWcTransJni.mode() == 1;
			}
		});
		assertEquals(ShadowWcTransJni.udidFromIp("192.168.43.1"), ShadowWcTransJni.me().udid);
		assertEquals(Build.MODEL, ShadowWcTransJni.me().name); // the nickname the guide gave

		long peer = ShadowWcTransJni.udidFromIp("192.168.43.100");
		ShadowWcTransJni.peerIn(peer, "Tom", 3, "xiaomi");
		idle(100);
		assertFileScreenWith(peer);
	}

	@Test
	public void receiverConnectsToAFoundHotspot() throws Exception {
		// Only the two "MT_" networks become items, in scan order, and each item shows its SSID
		// without the prefix; HomeNet is left out.
		RandomGroupView found = scan(network("MT_Tom", "02:00:00:00:00:01"), network("HomeNet", "02:00:00:00:00:02"), network("MT_Ann", "02:00:00:00:00:03"));
		assertEquals(2, found.getChildCount());
		assertEquals("Tom", ((RandomItemView) found.getChildAt(0)).getHotWifiName());
		assertEquals("Ann", ((RandomItemView) found.getChildAt(1)).getHotWifiName());

		// Tapping an item writes a network configuration asynchronously, hence the wait until one
		// exists.
		found.getChildAt(1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !wifi().getConfiguredNetworks().isEmpty();
			}
		});
		WifiConfiguration network = wifi().getConfiguredNetworks().get(0);
		// WifiConfiguration holds SSID and key inside double quotes, as Android requires for
		// plain-text values.
		assertEquals("\"MT_Ann\"", network.SSID);
		assertEquals("\"2012110312123\"", network.preSharedKey);

		connectedTo("MT_Ann", "192.168.43.100");
		assertEquals(1, ShadowWcTransJni.mode());
		assertEquals(ShadowWcTransJni.udidFromIp("192.168.43.100"), ShadowWcTransJni.me().udid);
		long sender = ShadowWcTransJni.udidFromIp("192.168.43.1");
		ShadowWcTransJni.peerIn(sender, "Ann", 5, "vivo");
		idle(100);
		assertFileScreenWith(sender);
	}

	@Test
	public void aPeerWithAnAvatarThisVersionLacksStillConnects() throws Exception {
		RandomGroupView found = scan(network("MT_Ann", "02:00:00:00:00:03"));
		found.getChildAt(0).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !wifi().getConfiguredNetworks().isEmpty();
			}
		});
		connectedTo("MT_Ann", "192.168.43.100");
		long sender = ShadowWcTransJni.udidFromIp("192.168.43.1");
		// The avatar index equals AVATAR_PHOTOS_ARRAY.length, one past its last valid index; with
		// 10 entries it would be 10.
		ShadowWcTransJni.peerIn(sender, "Ann", KeyConstants.AVATAR_PHOTOS_ARRAY.length, "vivo");
		idle(100);
		Intent intent = next();
		assertEquals(sender, intent.getLongExtra("transfer_extras_id", 0));
		// FileTransferActivity is built from the real intent, and not finishing shows it copes
		// with that avatar index.
		FileTransferActivity files = Robolectric.buildActivity(FileTransferActivity.class, intent).setup().get();
		assertFalse(files.isFinishing());
	}

	@Test
	public void recommendLayerServesThePageUntilClosed() throws Exception {
		// Opening the layer raises the hotspot and serves index.html from the English asset folder
		// under the default locale.
		screen.findViewById(R.id.transmit_recommend_tiplayout).performClick();
		idle(100);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.recommend_contain_layout).getVisibility());
		assertEquals("MT_" + Build.MODEL, ((TextView) screen.findViewById(R.id.recommend_wifi_ap_name)).getText().toString());
		assertTrue(wifi().isWifiApEnabled());
		assertArrayEquals(asset("httpfiles_en/index.html"), get(PAGE));
		Thread.sleep(1500); // the hotspot has been seen up
		idle(100);

		// Closing hides the layer and stops the server at once (get gives null right away), while
		// the hotspot goes down asynchronously, hence the wait.
		screen.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.recommend_contain_layout).getVisibility());
		assertNull(get(PAGE));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !wifi().isWifiApEnabled();
			}
		});
		// waitFor returns silently on timeout, so this assert is what fails if the hotspot stays
		// on.
		assertFalse(wifi().isWifiApEnabled());
	}

	@Test
	public void backClosesTheLayersInTurn() throws Exception {
		// Back is expected to unwind in order: the recommend layer, then the connect-to-sender
		// panel a tapped hotspot shows, and only then the screen itself.
		screen.findViewById(R.id.transmit_recommend_tiplayout).performClick();
		idle(100);
		back();
		assertEquals(View.GONE, screen.findViewById(R.id.recommend_contain_layout).getVisibility());
		assertNull(get(PAGE));

		scan(network("MT_Tom", "02:00:00:00:00:01")).getChildAt(0).performClick();
		// A full second of looper time lets the connect panel appear after the tap.
		idle(1000);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.find_connectsender_rellayout).getVisibility());
		back();
		assertEquals(View.GONE, screen.findViewById(R.id.find_connectsender_rellayout).getVisibility());
		assertFalse(screen.isFinishing());
		back();
		assertTrue(screen.isFinishing());
	}

	/** A later scan that finds a new hotspot ahead of a shown one leaves each item on its own hotspot. */
	@Test
	public void laterScansKeepEachItemOnItsHotspot() throws Exception {
		// The first scan shows Tom alone.
		RandomGroupView found = scan(network("MT_Tom", "02:00:00:00:00:01"));
		// The next scan lists a new hotspot, Ann, ahead of Tom.
		shadowOf(wifi()).setScanResults(Arrays.asList(network("MT_Ann", "02:00:00:00:00:03"), network("MT_Tom", "02:00:00:00:00:01")));
		Thread.sleep(3000); // the next scan
		idle(100);
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle(100);

		// Every item's shown name must match its own ScanResult's SSID minus "MT_"; a mismatch
		// would mean an item was handed another hotspot by position.
		assertEquals(2, found.getChildCount());
		for (int i = 0; i < found.getChildCount(); i++) {
			RandomItemView item = (RandomItemView) found.getChildAt(i);
			assertEquals("MT_" + item.getHotWifiName(), item.getScanResult().SSID);
		}
	}

	/**
	 * Every fake network advertises WPA2-PSK, which fits the key-based configuration the receiver
	 * test checks.
	 */
	private static ScanResult network(String ssid, String bssid) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return result;
	}

	/** Taps "receive"; the first scan (after 201 ms, once Wi-Fi is on) finds these networks. */
	private RandomGroupView scan(ScanResult... results) throws Exception {
		screen.findViewById(R.id.receive_header_iv).performClick();
		// Results must be set before the broadcasts below, since the screen reads them when it
		// handles those broadcasts.
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
		// 400 ms of wall-clock time covers the 201 ms first-scan delay with room to spare.
		Thread.sleep(400);
		// The state extra carries whatever the shadowed WifiManager reports, so the screen sees
		// the same state it would read itself.
		app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, wifi().getWifiState()));
		idle(100);
		app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// 600 ms of looper time lets the found items be added to the group view before it is
		// returned.
		idle(600);
		return (RandomGroupView) screen.findViewById(R.id.connector_random_gv);
	}

	/** The phone joins the network ssid and gets the address ip. */
	private static void connectedTo(String ssid, String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		// The connection info and the broadcast must agree: the info gives SSID and address, and
		// the broadcast tells the screen that a Wi-Fi network is now connected.
		shadowOf(wifi()).setConnectionInfo(info);
		NetworkInfo state = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, state));
		idle(100);
	}

	private void back() {
		// onKeyDown is called directly; the 1 s idle lets the screen's response to the key finish
		// before the caller checks visibility.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(1000);
	}

	private void assertFileScreenWith(long udid) {
		Intent intent = next();
		assertEquals(FileTransferActivity.class.getName(), intent.getComponent().getClassName());
		// The default -1 makes a missing type extra fail; the id default 0 does the same for a
		// missing udid.
		assertEquals(0, intent.getIntExtra("transfer_extras_type", -1));
		assertEquals(udid, intent.getLongExtra("transfer_extras_id", 0));
		// The one-to-one screen finishes once it has handed over to the file screen.
		assertTrue(screen.isFinishing());
	}
}
