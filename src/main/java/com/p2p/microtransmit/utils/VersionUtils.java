/*
 * Decides whether a newer app build exists by fetching a remote text file, reading its version=
 * and name= values, and comparing that version with the installed one from PackageManager.
 * initRemoteVersionInfo must run first, since isNeedUpdate and both getters only see the fields it
 * fills; until then isNeedUpdate returns false.
 */
package com.p2p.microtransmit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.p2p.microtransmit.utils.http.WebUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {
	private final Context mContext;
	private String mVersionName;
	private String mApkName;
	
	public VersionUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns true only when a remote version is loaded, the installed version is readable, the
	 * remote one is strictly greater and an APK name was found; for example, remote "2.0.1"
	 * against installed "2.0" gives true.
	 */
	public boolean isNeedUpdate()  {
		if(TextUtils.isEmpty(mVersionName)) {
			return false;
		}
		String version = getAppVersionName();
		if(TextUtils.isEmpty(version)) {
			return false;
		} if(!compareVersion(mVersionName, version)) {
			return false;
		} else if(TextUtils.isEmpty(mApkName)) {
			return false;
		}
		return true;
	}
	
	private boolean compareVersion(String version, String curVersion) {
		String[] vers = version.split("\\.");
		String[] cvers = curVersion.split("\\.");
		// Part by part, so "1.1" is newer than "1.0.1" and "1.0.0" equals "1.0"; a missing part counts as 0.
		for (int i = 0; i < vers.length || i < cvers.length; i++) {
			String v = i < vers.length ? vers[i] : "0";
			String cv = i < cvers.length ? cvers[i] : "0";
			// Any empty or non-numeric part, such as "1.0-beta", makes the comparison report not
			// newer, so no update is offered.
			if(TextUtils.isEmpty(v) || !TextUtils.isDigitsOnly(v) || TextUtils.isEmpty(cv) || !TextUtils.isDigitsOnly(cv)) {
				return false;
			}
			if(Integer.parseInt(v) != Integer.parseInt(cv)) {
				return Integer.parseInt(v) > Integer.parseInt(cv);
			}
		}
		return false;
	}

	/**
	 * @return 返回当前app版本信息
	 */
	public String getAppVersionName() {
		String verName = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			verName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verName;
	}

	public boolean initRemoteVersionInfo() {
		String remoteConfigStr = WebUtils.getInstance().doGet("http://www.app-update.example/app_version.txt");
		if(remoteConfigStr != null) {
			// Without DOTALL, (.+) stops at the end of the line, and find takes the first match,
			// so each value is the rest of its first matching line.
			Pattern p1 = Pattern.compile("version=(.+)");
			Matcher m1 = p1.matcher(remoteConfigStr);
			Pattern p2 = Pattern.compile("name=(.+)");
			Matcher m2 = p2.matcher(remoteConfigStr);

			if (m1.find() && m2.find()) {
				this.mVersionName = m1.group(1);
				this.mApkName = m2.group(1);
				return true;
			}
		}
		
		return false;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public String getApkName() {
		return mApkName;
	}

}
