/*
 * Keeps one shared manager for one-to-one transfer: it starts and stops a WPA2 hotspot through
 * WifiHotAdmin, and scans for or connects to hotspots as a client. Scan and connect are
 * asynchronous: each registers a receiver on the application context, then starts the WifiManager
 * call, and the receiver is handed the current WifiBroadCastOperations. When Wi-Fi is off, either
 * call instead registers WifiStateBroadCast with the operation type (and the SSID for a connect),
 * turns Wi-Fi on and returns. Each receiver field holds at most one registered receiver and is
 * nulled when unregistered.
 */
package com.p2p.microtransmit.wifihot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.log.Log;

import java.util.List;

/**
 * 一对一传输的热点管理类：开启/关闭带密码的热点，扫描热点，连接热点
 * Results come back through the receivers of this package to the WifiBroadCastOperations of the
 * latest getInstance caller.
 */
public class WifiHotManager {

	private static final String TAG = "WifiHotManager";

	private static WifiHotManager instance;

	private Context mContext;
	private WifiManager mWifiManager;
	private WifiHotAdmin mWifiHotAdmin;
	private WifiBroadCastOperations operations;

	private WifiScanRsultBroadCast wifiScanReceiver;
	private WifiStateBroadCast wifiStateReceiver;
	private WifiConnectBroadCast wifiConnectReceiver;

	public interface WifiBroadCastOperations {

		/** 扫描到的本应用热点 */
		void disPlayWifiScanResult(List<ScanResult> wifiList);

		/** 连接结果，result为true表示连上了本应用的热点 */
		boolean disPlayWifiConResult(boolean result, WifiInfo wifiInfo);

		/** wifi 打开后执行的操作 */
		void operationByType(OpretionsType type, String SSID);
	}

	/** wifi 打开后要执行的操作 */
	public enum OpretionsType {
		CONNECT, SCAN
	}

	public static synchronized WifiHotManager getInstance(Context context, WifiBroadCastOperations operations) {
		if (instance == null) {
			instance = new WifiHotManager(context);
		}
		// Replaced on every call, even when the instance already exists; only receivers built
		// after this are handed the new callbacks.
		instance.operations = operations;
		return instance;
	}

	private WifiHotManager(Context context) {
		mContext = context.getApplicationContext();
		mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mWifiHotAdmin = WifiHotAdmin.newInstance(mContext);
	}

	public boolean wifiIsOpen() {
		return mWifiHotAdmin.wifiIsOpen();
	}

	public boolean isApWifiHotEnable() {
		return mWifiHotAdmin.isApEnabled(mContext);
	}

	/**
	 * 开启热点，密码为KeyConstants.PASSWORD。wifi 开着时先关闭
	 */
	public void startAWifiHot(String ssid) {
		// Turns client Wi-Fi off first, and only when it is on. SSID and key stay unquoted here,
		// unlike the client configuration in connectToHotpot.
		mWifiHotAdmin.closeWifi();
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = KeyConstants.PASSWORD;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
		mWifiHotAdmin.startWifiAp(config);
	}

	public void closeAWifiHot() {
		mWifiHotAdmin.closeWifiAp();
	}

	/**
	 * 扫描热点，结果由WifiScanRsultBroadCast送回。wifi 关着时先打开，打开后再扫描
	 */
	public synchronized void scanWifiHot() {
		if (!mWifiManager.isWifiEnabled()) {
			registerWifiStateBroadCast(null, OpretionsType.SCAN);
			mWifiManager.setWifiEnabled(true);
			return;
		}
		// Drops any earlier scan receiver so that only one is registered; the null check below
		// then always passes.
		unRegisterWifiScanBroadCast();
		if (wifiScanReceiver == null) {
			wifiScanReceiver = new WifiScanRsultBroadCast(operations);
			mContext.registerReceiver(wifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
		// Results arrive as SCAN_RESULTS_AVAILABLE_ACTION at the receiver just registered; the
		// boolean from startScan is not used.
		mWifiManager.startScan();
	}

	/**
	 * 连接热点，结果由WifiConnectBroadCast送回。wifi 关着时先打开，打开后再连接
	 */
	public synchronized void connectToHotpot(String ssid, List<ScanResult> scanList, String password) {
		if (!mWifiManager.isWifiEnabled()) {
			registerWifiStateBroadCast(ssid, OpretionsType.CONNECT);
			mWifiManager.setWifiEnabled(true);
			return;
		}
		unRegisterWifiConnectBroadCast();
		if (wifiConnectReceiver == null) {
			wifiConnectReceiver = new WifiConnectBroadCast(operations);
			mContext.registerReceiver(wifiConnectReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		}

		// The hotspot's security comes from its scan result. One not in the list is taken to use
		// the password given.
		boolean secured = password != null && password.length() > 0;
		if (scanList != null) {
			for (ScanResult result : scanList) {
				if (ssid.equals(result.SSID)) {
					// The first entry with the same SSID decides: capabilities
					// "[WPA2-PSK-CCMP][ESS]" means secured, while "[ESS]" means open even when a
					// password is given.
					secured = result.capabilities != null && (result.capabilities.contains("WPA") || result.capabilities.contains("PSK"));
					break;
				}
			}
		}
		WifiConfiguration config = new WifiConfiguration();
		// Client configurations take the SSID and key inside double quotes: ssid abc becomes "abc"
		// with the quote characters included.
		config.SSID = "\"" + ssid + "\"";
		if (secured) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		int netId = mWifiManager.addNetwork(config);
		Log.i(TAG, "connectToHotpot SSID = " + ssid + " netId = " + netId);
		// On -1 nothing is enabled, and the connect receiver registered above stays registered.
		if (netId == -1) {
			return;
		}
		// Passing true also disables the other saved networks, so the device moves to this one.
		mWifiManager.enableNetwork(netId, true);
	}

	/** Nothing reads the connecting state; the connection's result comes through WifiConnectBroadCast. */
	public void setConnectStatu(boolean connecting) {
	}

	public void disconnectWifi() {
		mWifiHotAdmin.disconnectWifi();
	}

	public String getLocalIpAddress() {
		return mWifiHotAdmin.getLocalIpAddress();
	}

	public String getLocalMacAddress() {
		return mWifiHotAdmin.getLocalMacAddress();
	}

	private void registerWifiStateBroadCast(String ssid, OpretionsType type) {
		// Replaces any pending state receiver, so only the latest scan or connect waiting for
		// Wi-Fi remains.
		unRegisterWifiStateBroadCast();
		wifiStateReceiver = new WifiStateBroadCast(operations, ssid);
		wifiStateReceiver.setOpType(type);
		mContext.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
	}

	public synchronized void unRegisterWifiScanBroadCast() {
		unregister(wifiScanReceiver);
		wifiScanReceiver = null;
	}

	public synchronized void unRegisterWifiStateBroadCast() {
		unregister(wifiStateReceiver);
		wifiStateReceiver = null;
	}

	public synchronized void unRegisterWifiConnectBroadCast() {
		unregister(wifiConnectReceiver);
		wifiConnectReceiver = null;
	}

	private void unregister(BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that is logged and ignored.
			mContext.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "unregister: " + e.getMessage());
		}
	}
}
