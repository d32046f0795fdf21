/*
 * Lists installed packages on a background thread, skips system apps, and posts each remaining app
 * to the handler as message 25 with its info parcelled under "appVo". That info includes name,
 * version, package, APK path, icon and size. After the scan, onPostExecute sends a bare message 25
 * with no bundle as the end marker. The task's list result is always null.
 */
package com.p2p.microtransmit.asynctask;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.p2p.microtransmit.vo.TransFileInfoVo;

import java.io.File;
import java.util.List;

/** 扫描应用程序，异步使用*/
public class ScanAppAsyncTask extends AsyncTask<Void, Void, List<TransFileInfoVo>> {

	/**
	 * Used from both the background scan and onPostExecute, so it must be set before execute.
	 */
	public Handler mHandler = null;

	private Context mContext = null;

	public ScanAppAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<TransFileInfoVo> doInBackground(Void... params) {

		return getAllInstallAppInfo();
	}

	@Override
	protected void onPostExecute(List<TransFileInfoVo> result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		msg.what = 25;
		mHandler.sendMessage(msg);
	}

	/**
	 * Passes flags 0, so only basic package fields are loaded; label and icon come from the
	 * ApplicationInfo through the PackageManager.
	 */
	private List<TransFileInfoVo> getAllInstallAppInfo() {

		// 获取系统包管理器
		PackageManager pm = mContext.getPackageManager();

		// 返回包含所有包的信息的list
		List<PackageInfo> packages = pm.getInstalledPackages(0);

		if (packages == null || packages.isEmpty()) {
			// Returning early still leads to onPostExecute, so the end marker is sent even when
			// nothing was found.
			return null;
		}

		for (PackageInfo packageInfo : packages) {
			if (packageInfo == null) {
				continue;
			}

			// 获取ApplicationInfo
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if (appInfo == null) {
				continue;
			}

			// 过滤系统APP
			if ((ApplicationInfo.FLAG_SYSTEM & appInfo.flags) != 0) {
				continue;
			}

			// 逐个发送给Handler
			TransFileInfoVo transFileInfoVo = new TransFileInfoVo();
			transFileInfoVo.setFileType(3); // 传输文件类型
			transFileInfoVo.setVersionName(packageInfo.versionName); // 版本名称
			transFileInfoVo.setVersionCode(packageInfo.versionCode); // 版本号
			transFileInfoVo.setPackageName(packageInfo.packageName); // 保存packageName

			String appPath = appInfo.sourceDir;
			appInfo.publicSourceDir = appPath;

			transFileInfoVo.setFilePath(appPath); // APK的Path
			transFileInfoVo.setFileName(appInfo.loadLabel(pm).toString()); // APK的Name
			transFileInfoVo.setAppIcon(appInfo.loadIcon(pm)); // APK的Icon

			// APK的大小
			File file = new File(appPath);
			// File.length returns 0 if the APK path cannot be read or does not exist.
			transFileInfoVo.setFileSize(file.length());

			Message msg = mHandler.obtainMessage();
			msg.what = 25;
			Bundle bundle = new Bundle();
			bundle.putParcelable("appVo", transFileInfoVo);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}

		return null;
	}
}
