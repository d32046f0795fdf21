/*
 * Runs a pending Wi-Fi operation once Wi-Fi reports it is fully enabled, forwarding the stored
 * operation type and the SSID given at construction to operationByType.
 */
package com.p2p.microtransmit.wifihot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.p2p.microtransmit.utils.log.Log;

/**
 * wifi 状态广播监听 wifi开启后执行设定的操作
 *
 */
public class WifiStateBroadCast extends BroadcastReceiver {

	private WifiHotManager.WifiBroadCastOperations operations;

	private WifiHotManager.OpretionsType type;
	private String SSID;
	
	public WifiStateBroadCast(WifiHotManager.WifiBroadCastOperations operations,String SSID) {

		this.operations = operations;
		this.SSID = SSID;

	}
	
	/**
	 * Must be called before Wi-Fi finishes turning on; while the type is null, the enabled
	 * broadcast is ignored.
	 */
	public void setOpType(WifiHotManager.OpretionsType type) {
		this.type = type;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// A missing extra defaults to 0, which is not WIFI_STATE_ENABLED, so it triggers
			// nothing.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			Log.i("WIFI状态", "wifiState" + wifiState); // 0-正在关闭 1-已关闭 2-正在开启 3-已开启 4-未知
			switch (wifiState) {
			case WifiManager.WIFI_STATE_ENABLED:
				if(type != null) {
					operations.operationByType(type, SSID);
				}
				
				break;

			default:
				break;
			}
		}

	}

}
