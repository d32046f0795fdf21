package com.p2p.microtransmit.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.dao.ContactManager;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.utils.log.Log;

import java.io.File;

/**
 * File types: 1 picture, 2 video, 3 audio, 4 app, 5 contact.
 */
public class FileUtil {

	private static final String TAG = "FileUtil";

	/**
	 * Imports a contact into the phone's contacts; any other file is opened.
	 *
	 * @return true when the contact was imported or the file was handed on to be opened; false for a
	 *         contact that is not a ContactVo or could not be imported
	 */
	public static boolean transFileInfoOperators(FileInfoVo fileInfoVo, Context context) {
		if (fileInfoVo.getFileType() == 5) {
			if (fileInfoVo instanceof ContactVo) {
				return new ContactManager(context).insertContacts((ContactVo) fileInfoVo);
			}
			return false;
		}
		openFile(context, fileInfoVo.getFilePath(), fileInfoVo.getFileType());
		return true;
	}

	/**
	 * Opens the file with the app the phone has for its kind; an apk goes to the installer.
	 */
	public static void openFile(Context context, String path, int fileType) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		String mimeType;
		switch (fileType) {
		case 1:
			mimeType = "image/*";
			break;
		case 2:
			mimeType = "video/*";
			break;
		case 3:
			mimeType = "audio/*";
			break;
		case 4:
			mimeType = "application/vnd.android.package-archive";
			break;
		default:
			String suffix = StringUtils.getPathSuffix(path);
			mimeType = suffix.length() > 1 ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1).toLowerCase()) : null;
			if (mimeType == null) {
				mimeType = "*/*";
			}
			break;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "openFile: no app opens " + mimeType);
		}
	}

	/**
	 * @return the icon of the app in the apk file, or null when it cannot be read
	 */
	public static Drawable getApkFileIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = apkPath;
		appInfo.publicSourceDir = apkPath;
		return appInfo.loadIcon(pm);
	}

	/**
	 * @return true when the app in the apk file is installed on the phone
	 */
	public static boolean checkApkInstall(String apkPath, Context context) {
		if (TextUtils.isEmpty(apkPath)) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info == null || TextUtils.isEmpty(info.packageName)) {
			return false;
		}
		try {
			pm.getPackageInfo(info.packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
