/*
 * Two separate checks of the phone's network state. Each fetches its system service from the given
 * context and returns false instead of throwing when that service is unavailable.
 */
package com.p2p.microtransmit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetWorkUtils {

	/**
	 * @return true when Wi-Fi is switched on
	 */
	public static boolean getWifiIsEnableState(Context context) {
		// The Wi-Fi service is looked up through the application context, unlike the connectivity
		// service below.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * @return true when the phone has a connected network
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		// Null means no default network, which counts as not connected; a network that is still
		// connecting also gives false.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
