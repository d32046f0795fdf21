/*
 * Shows a three-page intro pager. On creation it also resets the nickname to the local host name,
 * picks a random avatar index and, on a background thread, deletes files from two offline web-page
 * folders. Each page pairs a top and a bottom image. Only the last page shows the start button,
 * which opens MicroTransmitActivity and finishes this activity. Dots in layout ll mark the current
 * page through their enabled state and are hidden on the last page. Dragging on the last page
 * until the pager goes idle clicks the start button.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.ui.adapter.WelcomeViewPagerAdapter;
import com.p2p.microtransmit.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class WelComeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	// 上面引导页图片
	private static final int[] topPics = { R.drawable.bg_guide_top01, R.drawable.bg_guide_top02, R.drawable.bg_guide_top03 };
	// 下面引导页描述图片
	private static final int[] bottomPics = { R.drawable.bg_guide_bottom01, R.drawable.bg_guide_bottom02, R.drawable.bg_guide_bottom03 };
	private ViewPager viewPager;
	private WelcomeViewPagerAdapter vpAdapter;
	private ArrayList<View> views;

	private Context mContext;
	private Button mStartBtn;

	// 底部小点图片
	private ImageView[] points;

	// 记录当前选中位置
	private int currentIndex;
	// 底部小点布局
	private LinearLayout linearLayout = null;
	/**
	 * Last state passed to onPageScrollStateChanged; compared with the new one to spot a drag that
	 * ended.
	 */
	private int preState = 0;
	/**
	 * Position most recently reported by onPageScrolled.
	 */
	private int curPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		mContext = this;
		// 初始化页面
		initView();
		// 初始化数据
		initData();

		deletehttpFiles();
	}

	@Override
	public void initView() {

		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new WelcomeViewPagerAdapter(views);

	}

	@Override
	public void initData() {

		// 初始化昵称信息
		String userNameStr = DeviceUtils.getLocalHostName();
		// Overwrites any stored nickname each time this activity is created.
		spf.setValue("key_user_name", userNameStr);

		// 随机选择图片
		int random99 = (int) ((90 * Math.random()) + 10);
		spf.setValue("key_user_avatar_index", (random99 % 12) + 1);

		LayoutInflater.from(mContext);

		for (int i = 0; i < topPics.length; i++) {

			View pageView = LayoutInflater.from(mContext).inflate(R.layout.welcome_viewpage_item, null);
			ImageView topIv = (ImageView) pageView.findViewById(R.id.iv_top_welcome);
			ImageView bottomIv = (ImageView) pageView.findViewById(R.id.iv_bottom_description);
			// Reassigned for each page, so after the loop it holds the last page's button, the one
			// onPageScrollStateChanged clicks.
			mStartBtn = (Button) pageView.findViewById(R.id.btn_start);
			topIv.setImageResource(topPics[i]);
			bottomIv.setImageResource(bottomPics[i]);

			if (i == topPics.length - 1) {
				mStartBtn.setVisibility(View.VISIBLE);
				mStartBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// 进入主界面
						Intent mIntent = new Intent(mContext, MicroTransmitActivity.class);
						startActivity(mIntent);
						finish();
					}
				});
			}
			views.add(pageView);
		}

		// Set after the loop so the adapter already holds all pages.
		viewPager.setAdapter(vpAdapter);
		// 初始化滑动监听
		viewPager.setOnPageChangeListener(this);

		// 初始化底部小点
		initPoint();

	}

	/**
	 * 初始化底部的小点
	 */
	private void initPoint() {

		linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[topPics.length];
		for (int i = 0; i < topPics.length; i++) {
			// Requires layout ll to hold at least three ImageView children, one per page in order.
			// A disabled dot marks the current page.
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setTag(i);
		}

		currentIndex = 0;
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// 1 is the dragging state and 0 the idle state. A drag that settles while on the last
		// page, such as a swipe past the end, starts the app.
		if (preState == 1 && state == 0 && curPage == topPics.length - 1) {
			mStartBtn.performClick();
		}

		preState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		curPage = position;
	}

	@Override
	public void onPageSelected(int position) {

		setCurDot(position);

		if (position == topPics.length - 1) {
			linearLayout.setVisibility(View.GONE);

		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// Reads the page index that initPoint stored in the dot's tag.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	/**
	 * 设置当前页面的位置
	 */
	private void setCurView(int position) {
		if (position < 0 || position >= topPics.length) {
			return;
		}

		viewPager.setCurrentItem(position);
	}

	/**
	 * 设置当前的小点的位置
	 */
	private void setCurDot(int positon) {
		// Ignores positions outside 0..2 and the already-current one, so exactly one dot stays
		// disabled.
		if (positon < 0 || positon > topPics.length - 1 || currentIndex == positon) {
			return;
		}

		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	private void startFlick(View view) {
		if (null == view) {
			return;
		}
		// Fades from opaque to transparent in 200 ms and reverses without end, so the view blinks
		// until stopFlick clears the animation.
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(200);// 设置动画持续时间
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}

	private void stopFlick(View view) {
		if (null == view) {
			return;
		}
		view.clearAnimation();
	}

	/**
	 * 删除http文件夹中的文件
	 */
	private void deletehttpFiles() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 删除中文版的离线网页
				String targetPath = KeyConstants.STORAGE_LOCATION_SDCARD + "/httpfiles/";
				File targetDir = new File(targetPath);
				File files[];
				// Only direct entries are deleted; File.delete fails on a non-empty subdirectory,
				// so its contents remain.
				if (targetDir.isDirectory() && targetDir.exists()) {
					files = targetDir.listFiles();
					for (File file : files) {
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}

				// 删除英文版的离线网页
				targetPath = KeyConstants.STORAGE_LOCATION_SDCARD + "/httpfiles_en/";
				targetDir = new File(targetPath);
				if (targetDir.isDirectory() && targetDir.exists()) {
					files = targetDir.listFiles();
					for (File file : files) {
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}
			}
		}).start();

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
