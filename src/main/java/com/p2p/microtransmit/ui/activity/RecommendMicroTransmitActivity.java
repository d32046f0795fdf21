/*
 * Shows one of two sharing screens, chosen by the int extra type_id. Mode 0, also the default,
 * starts the local HTTP server and points it at a language-dependent folder. It then starts a
 * Wi-Fi hotspot named from KeyConstants.SSID plus the user's nickname and shows a QR code for the
 * local address on port 4434; a delayed handler message repeats the hotspot start if Wi-Fi still
 * reports open. Mode 1 turns an active hotspot back into Wi-Fi and shows a QR code for a download
 * page chosen by locale. Group events from TransferData reach the UI through mHandler, and
 * onDestroy stops the server and drops the pending retry.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.LocalHttpCenter;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.utils.log.Log;
import com.p2p.microtransmit.wifihot.WifiHotAdmin;
import com.p2p.microtransmit.wifihot.WifiHotManager;

import java.util.List;
import java.util.Locale;

/**
 * 此类为推荐微传界面
 *  
 */
public class RecommendMicroTransmitActivity extends BaseActivity implements View.OnClickListener, IObserver, WifiHotManager.WifiBroadCastOperations {

	/** 当前上下文 **/
	private Context context;

	/**
	 * 分享图像
	 */
	private ImageView qccodeRemoteIv = null;
	private ImageView qccodeLocalIv = null;
	/**
	 * 远程分享布局
	 */
	private LinearLayout remoteLayout = null;
	/**
	 * 本地传输布局
	 */
	private LinearLayout localLayout = null;
	/**
	 * Used only by message 1 to ask whether Wi-Fi is still open; its WifiBroadCastOperations
	 * callbacks are left empty here.
	 */
	private WifiHotManager wifiHotM;
	/**
	 * wifi热点管理
	 */
	private WifiHotAdmin wifiApadmin;
	/**
	 * 显示提示文字控件
	 */
	private TextView stepOneTips;
	private TextView stepTwoTips;
	/**
	 * Read once from the intent; onDestroy uses it to decide whether the HTTP server must be
	 * stopped.
	 */
	private int typeId;
	private String wifiApAddress;

	private InviteSameDialogUtils mInviteSameDialogUtils;

	/**
	 * True between onStop and onResume; while it is set, incoming group invitations are dropped.
	 */
	private boolean isActivityStop = false;

	/** 发送者昵称 **/
	private String sender_nickname;
	/**
	 * Assigned only in mode 0, so it stays null in mode 1.
	 */
	private LocalHttpCenter localHttpCenter;

	/** UI消息 **/
	private final Handler mHandler = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			// 1 repeats the hotspot start five seconds after startup, 2 refreshes the local
			// address text and QR code, and 103 and 108 carry group events posted by update.
			switch (msg.what) {
			case 1:
				// Runs once; if Wi-Fi still reports open, it is closed again and the hotspot start
				// is repeated with the same SSID.
				if (wifiHotM.wifiIsOpen()) {
					wifiApadmin.closeWifi();
					wifiApadmin.startWifiAp(KeyConstants.SSID + sender_nickname);
				}
				break;
			case 2:
				wifiApAddress = spf.getValue("apwifiadress", null);
				if (wifiApAddress == null) {
					stepTwoTips.setText(String.format(getString(R.string.share_second_step), "192.168.43.1"));
					qccodeLocalIv.setImageBitmap(Util.createQRBitmap("http://192.168.43.1" + ":4434"));
				} else {
					stepTwoTips.setText(String.format(getString(R.string.share_second_step), wifiApAddress));
					qccodeLocalIv.setImageBitmap(Util.createQRBitmap("http://" + wifiApAddress + ":4434"));
				}
				break;

			case 103:
				groupInviteInCallBack(msg);
				break;

			case 108:
				groupUserOpCallBack(msg);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_microtransmit);
		context = this;
		TransferData.getInstance(context).registerObserver(this);
		initView();
		initData();
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(context);
		wifiApadmin = WifiHotAdmin.newInstance(context);
		wifiHotM = WifiHotManager.getInstance(this, this);

		remoteLayout = (LinearLayout) findViewById(R.id.recommend_microtransmit_remote_layout);
		remoteLayout.setVisibility(View.GONE);
		localLayout = (LinearLayout) findViewById(R.id.recommend_microtransmit_local_layout);
		localLayout.setVisibility(View.GONE);
		stepOneTips = (TextView) findViewById(R.id.recommend_wifi_ap_name);
		stepTwoTips = (TextView) findViewById(R.id.recommend_local_path);
		qccodeLocalIv = (ImageView) findViewById(R.id.recommend_microtransmit_step2_image);
		qccodeRemoteIv = (ImageView) findViewById(R.id.recommend_microtransmit_qccode_remote);

		// A missing extra gives 0, the local mode. Any value other than 0 or 1 leaves both layouts
		// hidden and sets no title.
		typeId = getIntent().getIntExtra("type_id", 0);
		switch (typeId) {
		case 0:// 本地传输
			initTitle(R.string.share_dialog_item1_string, 0, -1);

			// The server is started before its path is set, and onDestroy stops it for this mode
			// only.
			localHttpCenter = LocalHttpCenter.getInstance();
			localHttpCenter.localHttpStart();

			String targetPath;
			// When getPhoneLanguage returns 1, the KEY_HTTP_FILE_PATH setting is used, defaulting
			// to httpfiles on the SD card; otherwise KEY_EN_HTTP_FILE_PATH is used, defaulting to
			// httpfiles_en.
			if (DeviceUtils.getPhoneLanguage(context) == 1) {
				targetPath = spf.getValue(KeyConstants.KEY_HTTP_FILE_PATH, KeyConstants.STORAGE_LOCATION_SDCARD + "/httpfiles/");
			} else {
				targetPath = spf.getValue(KeyConstants.KEY_EN_HTTP_FILE_PATH, KeyConstants.STORAGE_LOCATION_SDCARD + "/httpfiles_en/");
			}
			Log.e("httpfilepath", "targetPath = " + targetPath);

			// The length passed is the byte count of the encoded path.
			byte[] targetPathBytes = targetPath.getBytes();
			localHttpCenter.localHttpSetPath(targetPathBytes, targetPathBytes.length);

			// The nickname falls back to the device host name and forms the hotspot SSID, which is
			// shown in stepOneTips.
			sender_nickname = spf.getValue("key_user_name", DeviceUtils.getLocalHostName());
			stepOneTips.setText(KeyConstants.SSID + sender_nickname);

			// Wi-Fi is closed first; the hotspot start is posted rather than run inline, and
			// message 1 rechecks five seconds later.
			if (!wifiApadmin.isApEnabled(context)) {
				wifiApadmin.closeWifi();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						wifiApadmin.startWifiAp(KeyConstants.SSID + sender_nickname);
					}
				});
				mHandler.sendEmptyMessageDelayed(1, 5000);
			}

			localLayout.setVisibility(View.VISIBLE);
			stepTwoTips.setText("192.168.43.1" + ":4434");
			// Posted so the QR bitmap is built after onCreate returns.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					qccodeLocalIv.setImageBitmap(Util.createQRBitmap("http://192.168.43.1" + ":4434"));
				}
			});

			break;
		case 1:// 远程分享
			initTitle(R.string.qccode_sharing, 0, -1);
			// An active hotspot is closed and Wi-Fi reopened; otherwise the radios are left as
			// they are.
			if (wifiApadmin.isApEnabled(context)) {
				wifiApadmin.closeWifiAp();
				wifiApadmin.openWifi();
			}
			remoteLayout.setVisibility(View.VISIBLE);
			setTouchView(remoteLayout);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					final Locale l = Locale.getDefault();
					final String language = l.getLanguage();
					// Only the language code "zh" selects the first link; every other locale gets
					// the Play Store page.
					if ("zh".equals(language)) {
						qccodeRemoteIv.setImageBitmap(Util.createQRBitmap("http://www.app-download.example/"));
					} else {
						qccodeRemoteIv.setImageBitmap(Util.createQRBitmap("https://play.google.com/store/apps/details?id=com.p2p.microtransmit"));
					}
				}
			});

			break;
		}

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		isActivityStop = false;
		super.onResume();
	}

	@Override
	protected void onStop() {
		isActivityStop = true;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		TransferData.getInstance(context).removeObserver(this);
		// Removes a pending message 1, so the hotspot retry cannot run after the activity is gone.
		mHandler.removeMessages(1);
		if (typeId == 0 && localHttpCenter != null) {
			localHttpCenter.localHttpStop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;

		}

	}

	@Override
	public void disPlayWifiScanResult(List<ScanResult> wifiList) {

	}

	@Override
	public boolean disPlayWifiConResult(boolean result, WifiInfo wifiInfo) {
		return false;
	}

	@Override
	public void operationByType(WifiHotManager.OpretionsType type, String SSID) {

	}

	@Override
	public void update(int tag, Object params) {
		// Tag 20 brings a group id as a Long, and tag 24 brings a Msg_GroupUserOp; they go to
		// mHandler as 103 and 108 respectively.
		if (tag == 20 && params != null) {
			// 群邀请新人
			long gid = (Long) params;
			Message _msg = new Message();
			_msg.what = 103;
			_msg.obj = gid;
			Log.e("ShareMicroTransmitActivity", "group invite in ----gid : " + gid);
			mHandler.sendMessage(_msg);
		} else if (tag == 24 && params != null) {
			TransMsgHandler.Msg_GroupUserOp msg = (TransMsgHandler.Msg_GroupUserOp) params;
			Message _msg = new Message();
			_msg.what = 108;
			_msg.obj = msg;
			Log.e("ShareMicroTransmitActivity", "group user op ----gid : " + msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
			mHandler.sendMessage(_msg);
		}

	}

	private void groupInviteInCallBack(Message msg) {
		if (isActivityStop) {
			return;
		}
		long gid = Long.valueOf(msg.obj.toString());
		if (gid > 0) {
			mInviteSameDialogUtils.InviteSameDialogShow(this, context, gid);
		}
	}

	/**
	 * Looks up the group's creator through out-parameter arrays of length one; when the op's udid
	 * matches it, shows a toast and closes any open invite dialog. Unlike invitations, this runs
	 * even while the activity is stopped.
	 */
	private void groupUserOpCallBack(Message msg) {
		TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp) msg.obj;
		long[] creatorUdidArray = new long[1];
		int[] response = new int[1];
		TransferData.getInstance(context).transGroupCreator(groupUserOp.gid, 1, creatorUdidArray, response);
		long creatorUdid = creatorUdidArray[0];
		if (creatorUdid == groupUserOp.udid) {
			// 当前添加好友创建的组创建者本人删除自己
			Toast.makeText(context, R.string.invitegroup_creator_leave_tip, Toast.LENGTH_SHORT).show();
			if (mInviteSameDialogUtils.getCurrentDialog() != null) {
				mInviteSameDialogUtils.getCurrentDialog().dismiss();
			}
		}
	}

}
