/*
 * Shows one of two sharing screens, chosen by the "type_id" intent extra. Mode 0 starts the
 * TransCenter HTTP service over a folder chosen by language, turns on a Wi-Fi hotspot named
 * KeyConstant.SSID plus the nickname if it is not already on, and shows a QR code for the local
 * address on port 4434. Mode 1 turns an active hotspot back into normal Wi-Fi and shows a QR code
 * for a download page chosen by the default locale. The Handler runs the posted UI work and
 * handles two messages: 1 retries the hotspot, and 2 redraws the local address from preferences.
 * onDestroy stops the HTTP service only in mode 0.
 */
package com.p2p.microtransmit;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.trans.TransCenter;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;
import com.p2p.microtransmit.wifihot.WifiHotManager;

import java.util.List;
import java.util.Locale;

public class RecommendMicroTransmitActivity extends BaseActivity implements
		View.OnClickListener, WifiHotManager.WifiBroadCastOperations {
	private Context context;
	private ImageView qccodeRemoteIv = null;
	private ImageView qccodeLocalIv = null;
	private TextView stepOneTips;
	private TextView stepTwoTips;
	private LinearLayout remoteLayout = null;
	private LinearLayout localLayout = null;
	private WifiHotManager wifiHotM;
	private WifiHotAdmin wifiApadmin;
	private int typeId;
	private String sender_nickname;
	private TransCenter transCenter;
	private String wifiApAddress;

	/**
	 * Built as a field, so it binds to the looper of the thread creating the activity, the UI
	 * thread; posted runnables therefore run after onCreate returns.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Queued 5 s after onCreate turns Wi-Fi off and asks for the hotspot. If Wi-Fi is on
			// again by then, it is closed and the hotspot start is reissued with the same SSID.
			case 1:
				if (wifiHotM.wifiIsOpen()) {
					wifiApadmin.closeWifi();
					wifiApadmin.startWifiAp(
							new StringBuilder(String.valueOf(KeyConstant.SSID)).append(
									sender_nickname).toString());
				}
				break;
			case 2:
				wifiApAddress = spf.getString("apwifiadress", null);
				if (wifiApAddress == null) {
					stepTwoTips.setText(String.format(
							getString(R.string.sharing_step_two_tips),
							"192.168.43.1"));
					qccodeLocalIv.setImageBitmap(Util
							.createQRBitmap("http://192.168.43.1:4434"));
				} else {
					stepTwoTips.setText(String.format(
							getString(R.string.sharing_step_two_tips),
							wifiApAddress));
					qccodeLocalIv.setImageBitmap(Util.createQRBitmap("http://"
							+ wifiApAddress + ":4434"));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharing_layout);
		context = this;
		wifiApadmin = WifiHotAdmin.newInstance(context);
		wifiHotM = WifiHotManager.getInstance(this, this);
		remoteLayout = (LinearLayout) findViewById(R.id.remote_ll);
		remoteLayout.setVisibility(View.GONE);
		localLayout = (LinearLayout) findViewById(R.id.local_ll);
		localLayout.setVisibility(View.GONE);
		stepOneTips = (TextView) findViewById(R.id.sharing_step_one_tips);
		stepTwoTips = (TextView) findViewById(R.id.sharing_step_two_tips);
		qccodeLocalIv = (ImageView) findViewById(R.id.qccode_local_iv);
		qccodeRemoteIv = (ImageView) findViewById(R.id.qccode_iv);
		// A missing extra means mode 0. Any value other than 0 or 1 sets no title and leaves both
		// layouts hidden.
		typeId = getIntent().getIntExtra("type_id", 0);
		switch (typeId) {
		case 0:
			initTitle(R.string.title_face_to_face, 0, -1);
			transCenter = TransCenter.getInstance();
			transCenter.HttpStart();

			String targetPath;
			// A language code of 1 reads KEY_HTTP_FILE_PATH, defaulting to the httpfiles folder;
			// any other code reads KEY_EN_HTTP_FILE_PATH, defaulting to httpfiles_en. Both
			// defaults sit under the SD-card location.
			if (Util.getLocalLanguage(context) == 1) {
				targetPath = spf.getString(KeyConstant.KEY_HTTP_FILE_PATH,
						KeyConstant.STORAGE_LOCATION_SDCARD
								+ "/httpfiles/");
			} else {
				targetPath = spf.getString(KeyConstant.KEY_EN_HTTP_FILE_PATH,
						KeyConstant.STORAGE_LOCATION_SDCARD
								+ "/httpfiles_en/");
			}

			Log.e("httpfilepath", "targetPath = " + targetPath);
			// The path goes over as raw bytes plus a length. getBytes uses the platform default
			// charset, so the length is a byte count, which differs from the character count for
			// non-ASCII paths.
			byte[] targetPathBytes = targetPath.getBytes();
			transCenter.HttpSetPath(targetPathBytes, targetPathBytes.length);

		    // The nickname falls back to the device host name. Step one shows the exact SSID,
		    // prefix plus nickname, that the hotspot is started with.
		    sender_nickname = spf.getString("nickname", Util.getLocalHostName(context));
			stepOneTips.setText(new StringBuilder(String.valueOf(KeyConstant.SSID)).append(
					sender_nickname).toString());
			// This runs only when no hotspot is active. Wi-Fi is turned off first, the hotspot
			// start is posted to run after onCreate, and message 1 is queued as a recheck.
			if (!wifiApadmin.isApEnabled(context)) {
				wifiApadmin.closeWifi();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						wifiApadmin.startWifiAp(
								new StringBuilder(String.valueOf(KeyConstant.SSID)).append(
										sender_nickname).toString());
					}
				});
				mHandler.sendEmptyMessageDelayed(1, 5000);
			}
			localLayout.setVisibility(View.VISIBLE);
			// The tip starts with the fixed default address rather than the formatted resource
			// text; message 2 replaces both the text and the QR code.
			stepTwoTips.setText("192.168.43.1:4434");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					qccodeLocalIv.setImageBitmap(Util
							.createQRBitmap("http://192.168.43.1:4434"));
				}
			});
			break;
		case 1:
			initTitle(R.string.title_remote_transmit, 0, -1);
			// Remote mode uses normal Wi-Fi, so an enabled hotspot is closed and Wi-Fi reopened.
			if (wifiApadmin.isApEnabled(context)) {
				wifiApadmin.closeWifiAp();
				wifiApadmin.openWifi();
			}
			remoteLayout.setVisibility(View.VISIBLE);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Locale locale = Locale.getDefault();
					String language = locale.getLanguage();
					// Only the language "zh" gets the app site link; every other language gets the
					// Play Store listing.
					if ("zh".equals(language)) {
						qccodeRemoteIv.setImageBitmap(Util
								.createQRBitmap("http://www.appsite.example/"));
					} else {
						qccodeRemoteIv
								.setImageBitmap(Util
										.createQRBitmap("https://play.google.com/store/apps/details?id=com.p2p.microtransmit"));
					}
				}
			});
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// transCenter is assigned only in mode 0, so the HTTP service started there is the only
		// one stopped.
		if (typeId == 0 && transCenter != null) {
			transCenter.HttpStop();
		}
		super.onDestroy();
	}

	/**
	 * These hotspot-manager callbacks do nothing on this screen, and the connection callback
	 * always returns false.
	 */
	@Override
	public void disPlayWifiScanResult(List<ScanResult> results) {

	}

	@Override
	public boolean disPlayWifiConResult(boolean isConnected, WifiInfo winfo) {
		return false;
	}

	@Override
	public void operationByType(WifiHotManager.OpretionsType opretion, String ssid) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title back button closes the screen; other ids are ignored.
		case R.id.common_title_back_id:
			finish();
			break;
		default:
			break;
		}
	}
}
