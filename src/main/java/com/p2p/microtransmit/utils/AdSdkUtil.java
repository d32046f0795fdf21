/*
 * Thin wrappers around the ad SDK singleton: one forwards touch events, and the other sets display
 * options before reporting the activity start.
 */
package com.p2p.microtransmit.utils;

import android.app.Activity;
import android.view.MotionEvent;

import com.iinmobi.adsdk.AdSdk;

public class AdSdkUtil {

    public static void touch(MotionEvent event) {
        AdSdk.getInstance().onTouchEvent(event);
    }

    public static void start(Activity activity) {
        AdSdk.getInstance().setLocationQuantity(5);
        AdSdk.getInstance().setGooglePlayApp();
        AdSdk.getInstance().setShowAppList(true);
        AdSdk.getInstance().setShowPictureAd(false);
        AdSdk.getInstance().activityStart(activity, 0);
        AdSdk.getInstance().activityStart(activity);
        AdSdk.getInstance().setTimeChestAnimation(false);
    }

}
