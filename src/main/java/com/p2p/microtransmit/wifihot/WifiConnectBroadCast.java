/*
 * Listens for Wi-Fi network state broadcasts and, when the device finishes connecting, tells the
 * WifiBroadCastOperations callback whether the joined network's SSID contains KeyConstants.SSID,
 * passing along the current WifiInfo. Every other state is only logged.
 */
package com.p2p.microtransmit.wifihot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.utils.log.Log;

public class WifiConnectBroadCast extends BroadcastReceiver {

	private WifiHotManager.WifiBroadCastOperations operations;
	private WifiManager wifiManager;
	public WifiConnectBroadCast(WifiHotManager.WifiBroadCastOperations operations) {
		this.operations = operations;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION .equals(intent.getAction())) {
		//wifi连接变化广播 连接和断掉都会收到
			Parcelable parcelableExtra = intent
			.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState(); 
				//获取当前连接的wifi
				wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo currwifiinfo = wifiManager.getConnectionInfo();
				String SSID = currwifiinfo.getSSID();
				
				switch (state) {
				case CONNECTED:
				// 连接上wifi 判断是否为本应用创建的热点
					Log.e("APActivity", "CONNECTED ----- SSID = "+SSID);
					// Using contains rather than equals still matches when Android reports the
					// SSID wrapped in double quotes; a null or non-matching SSID reports false to
					// the callback.
					if (SSID != null && SSID.contains(KeyConstants.SSID)) {
						Log.e("APActivity", "-----contains------");
						operations.disPlayWifiConResult(true, currwifiinfo);
					} else {
						operations.disPlayWifiConResult(false, currwifiinfo);
					}
					break;
				case CONNECTING:
					Log.e("APActivity", "CONNECTING");
					break;
				case DISCONNECTED:
					Log.e("APActivity", "DISCONNECTED");
					break;
				case DISCONNECTING:
					Log.e("APActivity", "DISCONNECTING");
					break;
				case SUSPENDED:
					Log.e("APActivity", "SUSPENDED");
					
					break;
				case UNKNOWN:
					Log.e("APActivity", "UNKNOWN");
					break;
				default:
					break;
				}
			}
		}

		
	}

}
