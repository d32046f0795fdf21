package com.p2p.microtransmit.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

public class DeviceUtils {

	/** Value given to the transfer engine for this phone's system. */
	public static final int OS_TYPE_ANDROID = 1;

	/** getPhoneLanguage: Chinese. */
	public static final int LANGUAGE_CHINESE = 1;
	/** getPhoneLanguage: any other language. */
	public static final int LANGUAGE_OTHER = 0;

	/**
	 * @return the phone's model name, the default nickname
	 */
	public static String getLocalHostName() {
		return Build.MODEL;
	}

	/**
	 * @return the brand as the system gives it, for example "vivo"
	 */
	public static String getPhoneBrandName() {
		return Build.BRAND;
	}

	public static int getOsType() {
		return OS_TYPE_ANDROID;
	}

	/**
	 * @return the Android release, for example "15"
	 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * @return LANGUAGE_CHINESE when the phone's language is Chinese, otherwise LANGUAGE_OTHER
	 */
	public static int getPhoneLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale != null && "zh".equals(locale.getLanguage())) {
			return LANGUAGE_CHINESE;
		}
		return LANGUAGE_OTHER;
	}

	/**
	 * @return the size of the external storage in bytes
	 */
	public static long getTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	/**
	 * @return the free bytes of the external storage
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
