/*
 * Wraps one WifiManager for client Wi-Fi state and for the hotspot. Client calls go straight to
 * WifiManager, while every hotspot call goes through invoke, which looks the method up by name and
 * parameter types on the runtime class and turns any failure into a logged null; the boolean
 * wrappers read that null as false. startWifiAp stores a configuration as the hotspot's before
 * starting the soft AP with it. The connection helpers read the current WifiInfo on each call
 * rather than caching it.
 */
package com.p2p.microtransmit.wifihot;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.log.Log;

import java.lang.reflect.Method;

/**
 * wifi 与热点管理类
 * The hotspot calls of WifiManager are hidden: they are reached by reflection through the names
 * API 35 has (isWifiApEnabled, getWifiApConfiguration, setWifiApConfiguration, startSoftAp,
 * stopSoftAp).
 */
public class WifiHotAdmin {

	private static final String TAG = "WifiHotAdmin";

	private WifiManager mWifiManager;

	public static WifiHotAdmin newInstance(Context context) {
		return new WifiHotAdmin(context);
	}

	private WifiHotAdmin(Context context) {
		// The application context gives one WifiManager for every screen and receiver.
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * wifi 是否打开
	 */
	public boolean wifiIsOpen() {
		return mWifiManager.isWifiEnabled();
	}

	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public void disconnectWifi() {
		mWifiManager.disconnect();
	}

	public WifiInfo getCurrentConnectedWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * A valid network is an ordinary WLAN: Wi-Fi on, associated, with an address, and not one of
	 * the hotspots this app creates (SSID containing KeyConstants.SSID).
	 */
	public boolean isConnectedValidWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			return false;
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		// Any of these means no usable link: no info, association not yet complete, or no address
		// assigned yet (0).
		if (info == null || info.getSupplicantState() != SupplicantState.COMPLETED || info.getIpAddress() == 0) {
			return false;
		}
		String ssid = info.getSSID();
		// Matched as a substring, so quotes around the SSID don't matter, and any network whose
		// name contains KeyConstants.SSID counts as an app hotspot.
		return ssid != null && !ssid.contains(KeyConstants.SSID);
	}

	/**
	 * 本机在wifi网络中的IP地址，无连接时返回null
	 */
	public String getLocalIpAddress() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null) {
			return null;
		}
		int ip = info.getIpAddress();
		if (ip == 0) {
			return null;
		}
		// The int holds the first octet in its lowest byte: 0x0101A8C0 gives 192.168.1.1. Masking
		// each shifted byte with 0xff also cancels the sign extension of >> when the last octet is
		// 128 or more.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public String getLocalMacAddress() {
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null) {
			return null;
		}
		return info.getMacAddress();
	}

	/**
	 * 热点是否开启
	 */
	public boolean isApEnabled(Context context) {
		Object enabled = invoke(mWifiManager, "isWifiApEnabled", new Class<?>[] {}, new Object[] {});
		return enabled != null && (Boolean) enabled;
	}

	public WifiConfiguration getWifiApConfiguration() {
		return (WifiConfiguration) invoke(mWifiManager, "getWifiApConfiguration", new Class<?>[] {}, new Object[] {});
	}

	public boolean setWifiApConfiguration(WifiConfiguration config) {
		Object result = invoke(mWifiManager, "setWifiApConfiguration", new Class<?>[] { WifiConfiguration.class }, new Object[] { config });
		return result != null && (Boolean) result;
	}

	/**
	 * 开启一个无密码的热点
	 */
	public void startWifiAp(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		startWifiAp(config);
	}

	/**
	 * Stores the configuration as the hotspot's, then starts the hotspot with it.
	 */
	boolean startWifiAp(WifiConfiguration config) {
		setWifiApConfiguration(config);
		// startSoftAp runs with the same config whatever setWifiApConfiguration returned.
		Object result = invoke(mWifiManager, "startSoftAp", new Class<?>[] { WifiConfiguration.class }, new Object[] { config });
		Log.i(TAG, "startWifiAp SSID = " + config.SSID + " result = " + result);
		return result != null && (Boolean) result;
	}

	/**
	 * 关闭热点
	 */
	public void closeWifiAp() {
		Object result = invoke(mWifiManager, "stopSoftAp", new Class<?>[] {}, new Object[] {});
		Log.i(TAG, "closeWifiAp result = " + result);
	}

	/**
	 * getMethod finds only public methods whose parameter types match exactly. Any exception,
	 * including one thrown inside the called method, is logged and becomes null; a void method
	 * such as stopSoftAp also returns null, so for it null doesn't mean failure.
	 */
	private static Object invoke(WifiManager wifiManager, String name, Class<?>[] types, Object[] args) {
		try {
			Method method = wifiManager.getClass().getMethod(name, types);
			return method.invoke(wifiManager, args);
		} catch (Exception e) {
			Log.e(TAG, name + " failed: " + e);
			return null;
		}
	}
}
