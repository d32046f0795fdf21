package com.iinmobi.adsdk;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Stand-in for the ad service's AdSdk (its SDK is not available here).
 * It has only the members utils/AdSdkUtil calls: it keeps the settings it is given and shows
 * no ad.
 */
public class AdSdk {

	private static final String TAG = "AdSdk";

	private static AdSdk instance;

	private int locationQuantity;
	private boolean googlePlayApp;
	private boolean showAppList;
	private boolean showPictureAd;
	private boolean timeChestAnimation;

	public static synchronized AdSdk getInstance() {
		if (instance == null) {
			instance = new AdSdk();
		}
		return instance;
	}

	private AdSdk() {
	}

	public void setLocationQuantity(int quantity) {
		locationQuantity = quantity;
	}

	public void setGooglePlayApp() {
		googlePlayApp = true;
	}

	public void setShowAppList(boolean show) {
		showAppList = show;
	}

	public void setShowPictureAd(boolean show) {
		showPictureAd = show;
	}

	public void setTimeChestAnimation(boolean animation) {
		timeChestAnimation = animation;
	}

	public void activityStart(Activity activity) {
		activityStart(activity, 0);
	}

	public void activityStart(Activity activity, int position) {
		Log.i(TAG, "activityStart " + activity.getClass().getSimpleName() + " position " + position
				+ " (no ad shown; locations " + locationQuantity + ", app list " + showAppList
				+ ", picture ad " + showPictureAd + ", Google Play " + googlePlayApp
				+ ", chest animation " + timeChestAnimation + ")");
	}

	public void onTouchEvent(MotionEvent event) {
	}
}
