/*
 * Shows the splash layout for two seconds, then opens WelComeActivity when the app counts as
 * first-run or MicroTransmitActivity otherwise, and finishes itself. First-run is the stored
 * isFirstIn flag, forced to true whenever the stored versionName is missing or differs from the
 * installed one. Before the delayed switch fires, onCreate also records the Wi-Fi state and launch
 * time and resets the is_transfering and is_onetoone flags.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class SplashActivity extends BaseActivity {
	
	/** 判断程序是否第一次启动的SharePreference判断标识位 */
	private boolean isFirstIn = true;
	/** 判断程序是否启动过的SharePreference判断标志位 */
	private boolean isAppOpened = false;
	private Context mContext;
	private boolean isWifiOpen;
	/** version label */
	private String versionName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mContext = getApplicationContext();
		// 判断用户手机wifi是否已打开
		isWifiOpen = NetWorkUtils.getWifiIsEnableState(mContext);

		isFirstIn = spf.getValue("isFirstIn", true);
		versionName = spf.getValue("versionName", null);
		String currentVersionName = getVersionName();
		// Example: a stored "1.0" with "1.1" installed forces the welcome screen and stores "1.1";
		// if the package lookup throws, the installed name is an empty string.
		if (versionName == null || !getVersionName().equals(versionName)) {
			isFirstIn = true;
			spf.setValue("versionName", currentVersionName);
		}
		spf.setValue("lasterUpdateTime", (new Date()).toLocaleString());
		spf.setValue("isWifiOpen", isWifiOpen);
		// The Runnable runs on the main looper after 2000 ms, so all the preference writes that
		// follow it in onCreate happen first.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				//判断是不是第一次启动,如果不是进入主界面,如果是跳到欢迎界面.
				if (!isFirstIn) {
					Intent intent = new Intent(SplashActivity.this,
							MicroTransmitActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SplashActivity.this,
							WelComeActivity.class);
					startActivity(intent);
				}
				finish();
			}
		}, 2000);
		
		isAppOpened = spf.getValue("isAppOpened", false);
		if (!isAppOpened) {
			// 首次启动，记录标志位
			spf.setValue("isAppOpened", true);
		}
		spf.setValue("is_transfering", false);
		spf.setValue("is_onetoone", false);
	}

	/**
	 * Description:获取本地version号
	 **/
	private String getVersionName() {
		String version = "";
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPause(this);
	}	
	
	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}
	
	
}
