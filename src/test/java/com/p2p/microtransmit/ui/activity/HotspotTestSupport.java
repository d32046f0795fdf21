package com.p2p.microtransmit.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.shadows.ShadowHotspotWifiManager;
import com.p2p.microtransmit.wifihot.WifiHotManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.Callable;

import static com.p2p.microtransmit.ui.activity.RecordsFixture.idle;
import static com.p2p.microtransmit.ui.activity.RecordsFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the share and one-to-one tests share: a clean start, the way from the launcher to the main
 * screen, the looper, the local server and the QR codes.
 */
final class HotspotTestSupport {

	private HotspotTestSupport() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Clears the stand-ins and the app's singletons that outlive a test. */
	static void reset() {
		ReflectionHelpers.setStaticField(WifiHotManager.class, "instance", null);
		MicroTransmitActivityTest.resetApp();
	}

	/**
	 * A new user starts the app: splash, the guide's start button, the main screen, where the user
	 * waits until the screen has turned Wi-Fi back on (its one-second poll ends).
	 */
	static MicroTransmitActivity startApp() throws Exception {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();
		idle(2100);
		WelComeActivity guide = Robolectric.buildActivity(WelComeActivity.class, next()).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		idle(500);
		SplashActivityTest.findShownStart(pager).performClick();
		final MicroTransmitActivity main = Robolectric.buildActivity(MicroTransmitActivity.class, next()).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(main, "mApWifTimer") == null;
			}
		});
		return main;
	}

	static Intent next() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static WifiManager wifi() {
		return app().getSystemService(WifiManager.class);
	}

	static ShadowHotspotWifiManager hotspot() {
		return Shadow.extract(wifi());
	}

	/** The body of an HTTP GET, or null when nothing listens. */
	static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		try {
			InputStream in = connection.getInputStream();
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} catch (ConnectException e) {
			return null;
		}
	}

	static byte[] asset(String name) throws Exception {
		InputStream in = app().getAssets().open(name);
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** The text of the QR code the view shows. */
	static String qrText(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
