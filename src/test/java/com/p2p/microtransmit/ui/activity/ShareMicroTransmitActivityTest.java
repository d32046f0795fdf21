/*
 * Checks the share screen's two items, each opening RecommendMicroTransmitActivity. Local share
 * raises a hotspot named after the device and serves the app's page and its own installed APK on
 * port 4434, shown as an address and a QR code. Remote share only shows a QR code for a download
 * page and serves nothing. openShareItem keeps one share screen per test, restarting it rather
 * than building it again, and stops it while the item screen is up, as leaving it would. The
 * locale picks the served pages and the remote QR text.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.microtransmit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.app;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.asset;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.get;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.hotspot;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.next;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.qrText;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.startApp;
import static com.p2p.microtransmit.ui.activity.HotspotTestSupport.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Share (main screen → share): local share over the hotspot and remote share by QR code. */
@RunWith(RobolectricTestRunner.class)
public class ShareMicroTransmitActivityTest {

	private static final String PAGE = "http://127.0.0.1:4434/";

	private ActivityController<ShareMicroTransmitActivity> share;

	@Before
	public void setUp() {
		HotspotTestSupport.reset();
	}

	/** From the main screen (or back) to the share screen, then a tap on one of its two items. */
	private ActivityController<RecommendMicroTransmitActivity> openShareItem(int item) throws Exception {
		// The first call reaches the share screen through the main screen's click; later calls in
		// the same test restart and resume that same controller, as returning to it would.
		if (share == null) {
			startApp().findViewById(R.id.iv_share).performClick();
			share = Robolectric.buildActivity(ShareMicroTransmitActivity.class, next()).setup();
		} else {
			share.restart().resume();
		}
		share.get().findViewById(item).performClick();
		Intent intent = next();
		// The share screen is paused and stopped before the item screen is built, so only one is
		// in the foreground.
		share.pause().stop();
		ActivityController<RecommendMicroTransmitActivity> screen = Robolectric.buildActivity(RecommendMicroTransmitActivity.class, intent).setup();
		idle(100);
		return screen;
	}

	private static void close(ActivityController<RecommendMicroTransmitActivity> screen) {
		screen.get().findViewById(R.id.btn_close).performClick();
		assertTrue(screen.get().isFinishing());
		// Robolectric does not destroy a finishing activity by itself, so the controller drives it
		// through destroy; the server is expected to be gone after that.
		screen.pause().stop().destroy();
	}

	@Test
	public void localShareServesThePageOverTheHotspotUntilLeft() throws Exception {
		ActivityController<RecommendMicroTransmitActivity> local = openShareItem(R.id.share_item1);

		String ssid = "MT_" + Build.MODEL; // the nickname the guide gave
		assertEquals(ssid, ((TextView) local.get().findViewById(R.id.recommend_wifi_ap_name)).getText().toString());
		Thread.sleep(3300); // the share screen below checks the hotspot every 3 s while it is shown
		idle(100);
		assertTrue(wifi().isWifiApEnabled());
		assertEquals(ssid, hotspot().getStartedApConfiguration().SSID);
		assertEquals("192.168.43.1:4434", ((TextView) local.get().findViewById(R.id.recommend_local_path)).getText().toString());
		assertEquals("http://192.168.43.1:4434", qrText((ImageView) local.get().findViewById(R.id.recommend_microtransmit_step2_image)));
		assertArrayEquals(asset("httpfiles_en/index.html"), get(PAGE));
		// The APK served must equal, byte for byte, the installed app's file at sourceDir.
		assertArrayEquals(Files.readAllBytes(new File(app().getApplicationInfo().sourceDir).toPath()), get(PAGE + "MicroTransmit.apk"));

		close(local);
		assertNull(get(PAGE));
	}

	@Test
	public void remoteShareShowsTheDownloadPage() throws Exception {
		ActivityController<RecommendMicroTransmitActivity> remote = openShareItem(R.id.share_item2);

		assertEquals("https://play.google.com/store/apps/details?id=com.p2p.microtransmit",
				qrText((ImageView) remote.get().findViewById(R.id.recommend_microtransmit_qccode_remote)));
		// Remote share starts no page server.
		assertNull(get(PAGE));
	}

	@Test
	@Config(qualifiers = "zh")
	public void aChinesePhoneSharesTheChinesePages() throws Exception {
		ActivityController<RecommendMicroTransmitActivity> local = openShareItem(R.id.share_item1);
		assertArrayEquals(asset("httpfiles/index.html"), get(PAGE));
		close(local);

		assertEquals("http://www.app-download.example/",
				qrText((ImageView) openShareItem(R.id.share_item2).get().findViewById(R.id.recommend_microtransmit_qccode_remote)));
	}
}
