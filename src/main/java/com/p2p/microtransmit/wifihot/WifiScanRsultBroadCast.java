/*
 * Turns each scan-results broadcast into a list of at most 10 access points whose SSID contains
 * "MT_" and hands a freshly built list to the WifiBroadCastOperations callback. Results with the
 * same SSID and BSSID, compared case-insensitively, are merged so that only the one with the
 * smaller timestamp is kept.
 */
package com.p2p.microtransmit.wifihot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.p2p.microtransmit.utils.log.Log;

import java.util.ArrayList;
import java.util.List;

public class WifiScanRsultBroadCast extends BroadcastReceiver {

	private WifiHotManager.WifiBroadCastOperations operations;
	private List<ScanResult> allwifiList;
	private List<ScanResult> wifiList;
	private WifiManager mWifimanager;
	
	public WifiScanRsultBroadCast(WifiHotManager.WifiBroadCastOperations operations) {
		this.operations = operations;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("WifiScanRsultBroadCast", "into onReceive(Context context, Intent intent)");

		String action = intent.getAction();
		if (action.equalsIgnoreCase(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {				
			mWifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			allwifiList = mWifimanager.getScanResults();
			if (allwifiList != null) {
				wifiList = new ArrayList<ScanResult>();
				for(int i=0; i<allwifiList.size(); i++){
					// Once 10 entries are held, the next "MT_" result, even a duplicate, goes to
					// the else branch instead.
					if(allwifiList.get(i).SSID != null && allwifiList.get(i).SSID.contains("MT_") && wifiList.size() < 10){
						
						boolean beReplace = false;
						for(int j=0; j<wifiList.size(); j++){
							
							if(allwifiList.get(i).SSID.equalsIgnoreCase(wifiList.get(j).SSID) && allwifiList.get(i).BSSID.equalsIgnoreCase(wifiList.get(j).BSSID)){
								beReplace = true;
								if(allwifiList.get(i).timestamp < wifiList.get(j).timestamp){
									wifiList.set(j,allwifiList.get(i));
								}
							}
						}
						if(!beReplace){
							wifiList.add(allwifiList.get(i));
						}
					}else{
						if(allwifiList.get(i).SSID != null && allwifiList.get(i).SSID.contains("MT_") && wifiList.size() == 10){
							for(int j=0; j<wifiList.size(); j++){
								
								if(allwifiList.get(i).SSID.equalsIgnoreCase(wifiList.get(j).SSID) && allwifiList.get(i).BSSID.equalsIgnoreCase(wifiList.get(j).BSSID) && allwifiList.get(i).timestamp < wifiList.get(j).timestamp){
									wifiList.set(j,allwifiList.get(i));
								}
							}
							// Breaking here ends the scan loop: with 12 distinct matches, the
							// first 10 are kept, the 11th only gets a merge check, and the 12th is
							// never examined.
							break;
						}
					}
				}
				Log.e("weichuan", "wifiList  size " + wifiList.size());
				operations.disPlayWifiScanResult(wifiList);
			}
		}
	}

}
