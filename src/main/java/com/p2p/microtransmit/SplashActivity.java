/*
 * Shows a splash screen for two seconds, then opens the welcome guide or the main screen. The
 * guide opens when the stored isFirstIn flag is true or the app's version name differs from the
 * one stored. Meanwhile it writes the current version, a last-open time, the Wi-Fi state and an
 * opened flag to the "FIRSTIN" preferences. It also starts the analytics service if that is not
 * running, and reports resume and pause to MobclickAgent.
 */
package com.p2p.microtransmit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.p2p.microtransmit.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/*
 * splash主页
 */
public class SplashActivity extends BaseActivity {

	/**
	 * 是否第一次进入
	 */
	private boolean isFirstIn = true;

	/**
	 * 是否已打开过应用
	 */
	private boolean isAppOpened = false;

	/**
	 * 上次记录的应用版本名称
	 */
	private String versionName = null;

	/**
	 * 是否打开wifi
	 */
	private boolean isWifiOpen;
	private Context mContext;

	/**
	 * 启动splash页面 检测引导页是否显示
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mContext = getApplicationContext();
		isWifiOpen = Util.getWifiIsEnableState(mContext);
		SharedPreferences pref = getSharedPreferences("FIRSTIN", 0);
		isFirstIn = pref.getBoolean("isFirstIn", true);
		versionName = pref.getString("versionName", null);
		String currentVersionName = getVersionName();
		// A fresh install (no stored name) or an upgrade, say "1.0" to "1.1", forces the guide and
		// saves the new name. The next launch compares equal and falls back on the stored
		// isFirstIn value.
		if (versionName == null || !getVersionName().equals(versionName)) {
			isFirstIn = true;
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("versionName", currentVersionName);
			editor.commit();
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("lasterUpdateTime", new Date().toLocaleString());
		editor.putBoolean("isWifiOpen", isWifiOpen);
		editor.commit();
		// The delayed task reads isFirstIn after the version check has settled it. finish() keeps
		// the splash out of the back stack.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isFirstIn) {
					Intent mainUi = new Intent(SplashActivity.this, MicroTransmitActivity.class);
					startActivity(mainUi);
				} else {
					Intent intent = new Intent(SplashActivity.this,WelComeActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, 2000);
		isAppOpened = pref.getBoolean("isAppOpened", false);
		if (!isAppOpened) {
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("isAppOpened", true);
			edit.commit();
		}
		if(!Util.isAnalyticsServiceWorked(mContext)){
			Intent analyticsSevice=new Intent("com.p2p.microtransmit.START_ANALYTICS_SERVICE");
			mContext.startService(analyticsSevice);
		}
	}

	/**
	 * 获取当前版本名称
	 */
	private String getVersionName() {
		// Stays empty if the package lookup fails, and that empty string is then what gets
		// compared and stored.
		String version = "";
		try {
			PackageManager packManager = getPackageManager();
			PackageInfo packInfo = packManager.getPackageInfo(getPackageName(),
					0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
