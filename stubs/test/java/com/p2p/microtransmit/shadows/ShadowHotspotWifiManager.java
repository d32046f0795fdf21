package com.p2p.microtransmit.shadows;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Stand-in for the phone's Wi-Fi hotspot (soft AP), which Robolectric does not model.
 * It extends Robolectric's ShadowWifiManager (which already keeps the Wi-Fi state, the connection,
 * scan results, added networks and get/setWifiApConfiguration) with the hotspot's on/off state
 * for the hidden calls that wifihot/WifiHotAdmin and WifiHotManager make by reflection:
 * isWifiApEnabled, getWifiApState, startSoftAp(WifiConfiguration) and stopSoftAp.
 * Listed in src/test/resources/robolectric.properties (shadows=).
 */
@Implements(WifiManager.class)
public class ShadowHotspotWifiManager extends ShadowWifiManager {

	private int wifiApState = WifiManager.WIFI_AP_STATE_DISABLED;
	private WifiConfiguration startedApConfig;

	@Implementation
	protected boolean isWifiApEnabled() {
		return wifiApState == WifiManager.WIFI_AP_STATE_ENABLED;
	}

	@Implementation
	protected int getWifiApState() {
		return wifiApState;
	}

	@Implementation(minSdk = Build.VERSION_CODES.O)
	protected boolean startSoftAp(WifiConfiguration config) {
		// A null configuration starts the hotspot with the stored one, as the platform does.
		startedApConfig = config != null ? config : getWifiApConfiguration();
		wifiApState = WifiManager.WIFI_AP_STATE_ENABLED;
		return true;
	}

	@Implementation(minSdk = Build.VERSION_CODES.O)
	protected boolean stopSoftAp() {
		wifiApState = WifiManager.WIFI_AP_STATE_DISABLED;
		startedApConfig = null;
		return true;
	}

	/** The configuration the running hotspot was started with (null while it is off). */
	public WifiConfiguration getStartedApConfiguration() {
		return startedApConfig;
	}
}
