/*
 * Keeps one SharedPreferences for the whole process. Each getter returns the stored value or the
 * given default, and each setter writes one key and commits it at once.
 */
package com.p2p.microtransmit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app settings in the default shared preferences, where RingVibrateUtil
 * reads them too.
 */
public class SharedPreferencesUtil {

	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static SharedPreferencesUtil instance;

	private final SharedPreferences mPreferences;

	private SharedPreferencesUtil(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * Synchronized so two threads calling for the first time at once cannot build two instances.
	 */
	public static synchronized SharedPreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesUtil(context);
		}
		return instance;
	}

	public boolean getValue(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public String getValue(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public int getValue(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long getValue(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	/**
	 * commit writes synchronously on the calling thread and returns whether it succeeded, a result
	 * each setter ignores.
	 */
	public void setValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public void setValue(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}

	public void setValue(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public void setValue(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
