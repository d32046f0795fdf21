/*
 * Base screen that the app's other activities extend, sharing setup, a title bar helper and
 * time-on-screen reporting. onCreate routes volume keys to the music stream and loads the default
 * preferences into spf for subclasses. It also registers the activity with MTApplication and gets
 * the PageEventUtils instance. initTitle and initTitleByString fill in a common title bar and must
 * run after setContentView. onResume records a start time and picks a page number by the subclass
 * type, and onStop reports the elapsed time for that number.
 */
package com.p2p.microtransmit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.utils.Log;

public class BaseActivity extends Activity {

	/**
	 * Default shared preferences, assigned in onCreate, so subclasses can read it only after
	 * calling super.onCreate.
	 */
	protected SharedPreferences spf;
	protected ImageView leftIconImg, rightIconImg;
	protected TextView titleTv;
	/**
	 * Markers for the icon arguments of the title helpers: any value other than these two is
	 * passed to setImageResource as a drawable id.
	 */
	protected static final int BACK_ICON = 0;
	protected static final int NO_ICON = -1;
	/**
	 * Wall-clock milliseconds of the latest onResume; onStop subtracts it from the current time.
	 */
	private long resumeTime;// start时间
	private PageEventUtils pageEventUtils;
	/**
	 * Stays 0 for any subclass not matched in onResume, which makes onStop skip the report.
	 */
	private int pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		// Paired with finishActivity in onDestroy, so the application's registration lasts for the
		// activity's lifetime.
		MTApplication.getInstance().addActivity(
				this);
		pageEventUtils = PageEventUtils.getInstance(this);
	}

	/**
	 * The layout must contain tv_title, iv_left and iv_right, or the casts return null and the
	 * setters throw. A resId of 0 or less leaves the layout's title text unchanged. Example:
	 * initTitle(R.string.base_settings, BACK_ICON, NO_ICON) shows the title and a back arrow that
	 * finishes the screen, and hides the right icon.
	 */
	protected void initTitle(int resId, int leftIconRes, int rightIconRes) {
		titleTv = (TextView) this.findViewById(R.id.tv_title);
		leftIconImg = (ImageView) this.findViewById(R.id.iv_left);
		rightIconImg = (ImageView) this.findViewById(R.id.iv_right);
		if (resId > 0) {
			titleTv.setText(resId);
		}
		if (leftIconRes == BACK_ICON) {
			// Visibility is set explicitly in both icon branches because a view may have been
			// hidden with GONE by an earlier call.
			leftIconImg.setVisibility(View.VISIBLE);
			leftIconImg.setImageResource(R.drawable.ic_btn_back);
			leftIconImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (leftIconRes==NO_ICON) {
			leftIconImg.setVisibility(View.GONE);
		}else{
			leftIconImg.setVisibility(View.VISIBLE);
			leftIconImg.setImageResource(leftIconRes);
		}
		
		if (rightIconRes == NO_ICON) {
			rightIconImg.setVisibility(View.GONE);
		} else {
			rightIconImg.setVisibility(View.VISIBLE);
			rightIconImg.setImageResource(rightIconRes);
		}
	}

	/**
	 * Same as initTitle but takes a string: null or empty leaves the title as it is. This version
	 * does not set icons to VISIBLE, so they keep the visibility they had.
	 */
	protected void initTitleByString(String title, int leftIconRes,int rightIconRes) {
		titleTv = (TextView) this.findViewById(R.id.tv_title);
		leftIconImg = (ImageView) this.findViewById(R.id.iv_left);
		rightIconImg = (ImageView) this.findViewById(R.id.iv_right);
		if (!TextUtils.isEmpty(title)) {
			titleTv.setText(title);
		}
		if (leftIconRes == BACK_ICON) {
			leftIconImg.setImageResource(R.drawable.ic_btn_back);
			leftIconImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else if (leftIconRes==NO_ICON) {
			leftIconImg.setVisibility(View.GONE);
		}else{
			leftIconImg.setImageResource(leftIconRes);
		}
		
		if (rightIconRes == NO_ICON) {
			rightIconImg.setVisibility(View.GONE);
		} else {
			rightIconImg.setImageResource(rightIconRes);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MTApplication.getInstance().finishActivity(
				this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis();
		// instanceof also matches subclasses, and the first matching branch wins, so the order of
		// these checks decides the number for a class that extends another listed one.
		if (this instanceof WelComeActivity) {// 开始页面
			pageNum = 2601;
			Log.e("BaseActivity", WelComeActivity.class.getSimpleName() + "="
					+ pageNum);
		} else if (this instanceof MicroTransmitActivity) {// 首页页面
			pageNum = 2001;
			Log.e("BaseActivity", MicroTransmitActivity.class.getSimpleName()
					+ "=" + pageNum);
		} else if (this instanceof FindReceiverActivity) {// 发送端搜索接收端页面
			pageNum = 2101;
			Log.e("BaseActivity", FindReceiverActivity.class.getSimpleName()
					+ "=" + pageNum);
		} else if (this instanceof FileSelectActivity) {// 文件选择页面
			pageNum = 2102;
			Log.e("BaseActivity", FileSelectActivity.class.getSimpleName()
					+ "=" + pageNum);
		} else if (this instanceof ReceiverSelectActivity) {// 接收端设备选择页面
			pageNum = 2201;
			Log.e("BaseActivity", ReceiverSelectActivity.class.getSimpleName()
					+ "=" + pageNum);
		} else if (this instanceof ReceiveHistoryActivity2) {// 历史记录页面
			pageNum = 2401;
			Log.e("BaseActivity", ReceiveHistoryActivity2.class.getSimpleName()
					+ "=" + pageNum);
		} else if (this instanceof BaseSettingsActivity) {// 设置页面
			pageNum = 2302;
			Log.e("BaseActivity", BaseSettingsActivity.class.getSimpleName()
					+ "=" + pageNum);
		} else if (this instanceof AboutMicroTransmitActivity) {// 关于页面
			pageNum = 2303;
			Log.e("BaseActivity",
					AboutMicroTransmitActivity.class.getSimpleName() + "="
							+ pageNum);
		} else if (this instanceof RecommendMicroTransmitActivity) {// 推荐页面
			pageNum = 2502;
			Log.e("BaseActivity",
					RecommendMicroTransmitActivity.class.getSimpleName() + "="
							+ pageNum);
		} else if (this instanceof ShareMicroTransmitActivity) {// 分享页面
			pageNum = 2501;
			Log.e("BaseActivity",
					ShareMicroTransmitActivity.class.getSimpleName() + "="
							+ pageNum);
		} else if (this instanceof DeviceNameHeadActivity) {// 头像昵称设置页面
			pageNum = 2301;
			Log.e("BaseActivity",
					DeviceNameHeadActivity.class.getSimpleName() + "="
							+ pageNum);
		} else if (this instanceof FeedBack) {// 反馈页面
			pageNum = 2304;
			Log.e("BaseActivity",
					FeedBack.class.getSimpleName() + "="
							+ pageNum);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Example: resumed at 10,000 ms and stopped at 13,500 ms reports 3,500 ms for this page.
		if (pageNum > 0) {
			pageEventUtils.onStop(pageNum,
					System.currentTimeMillis() - resumeTime);
		}
	}

}
