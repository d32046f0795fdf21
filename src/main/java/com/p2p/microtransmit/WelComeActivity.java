/*
 * Runs a three-page ViewPager guide, one inflated welcome_item per image in pics. The last page
 * shows a start button that opens MicroTransmitActivity and closes the guide. Dots in the "ll"
 * layout mark the current page, a disabled dot being the current one, and are hidden on the last
 * page. Dragging further on the last page also fires the start button. A background thread empties
 * the httpfiles and httpfiles_en folders on the SD card.
 */
package com.p2p.microtransmit;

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

import com.p2p.microtransmit.adapter.WelcomeViewPagerAdapter;
import com.p2p.microtransmit.settings.KeyConstant;

import java.io.File;
import java.util.ArrayList;

public class WelComeActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private Context mContext;
	private ViewPager viewPager;
	private ArrayList<View> views;
	/**
	 * Wraps the same list initData fills, so the adapter is attached only after all pages are
	 * added.
	 */
	private WelcomeViewPagerAdapter vpAdapter;
	private ImageView[] points;
	private Button mStartBtn;
	private LinearLayout linearLayout = null;
	private static final int[] pics = { R.drawable.icon_2, R.drawable.icon_3,
			R.drawable.icon_4 };
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_layout);
		mContext = this;
		initView();
		initData();
		deletehttpFiles();
	}
	private void initView() {
		views = new ArrayList<View>();

		viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		vpAdapter = new WelcomeViewPagerAdapter(views);
	}

	private void initData() {
		LayoutInflater.from(mContext);
		for (int i = 0; i < pics.length; i++) {
			View pageView = (View) LayoutInflater.from(mContext).inflate(R.layout.welcome_item, null);
			ImageView miv = (ImageView) pageView.findViewById(R.id.welcome_bg_iv);
			// Reassigned on every page, so after the loop it holds the last page's button, the one
			// onPageScrollStateChanged clicks.
			mStartBtn = (Button) pageView.findViewById(R.id.welcome_start_btn);
            miv.setBackgroundResource(pics[i]);  
            if (i == pics.length - 1) {
            	mStartBtn.setVisibility(View.VISIBLE);
    			mStartBtn.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent mIntent = new Intent(mContext,MicroTransmitActivity.class);
    					startActivity(mIntent);
    					finish();
    				}
    			});
    		}
			views.add(pageView);
		}
		
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
		initPoint();

	}

	private void initPoint() {
		linearLayout = (LinearLayout) findViewById(R.id.ll);

		points = new ImageView[pics.length];
		for (int i = 0; i < pics.length; i++) {
			// The layout needs at least pics.length ImageView children, taken in order. Each dot's
			// tag is its page index, which onClick reads back.
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setTag(i);

		}
		
		currentIndex = 0;
		// Page 0 starts current, so its dot is disabled and the others enabled.
		points[currentIndex].setEnabled(false);
	}

	private int preState = 0;

	@Override
	public void onPageScrollStateChanged(int state) {
		// A settled page change passes through SETTLING before IDLE. DRAGGING straight to IDLE
		// means a drag that moved nowhere, and on the last page (index 2) that is read as the
		// swipe to start.
		if (preState == ViewPager.SCROLL_STATE_DRAGGING
				&& state == ViewPager.SCROLL_STATE_IDLE) {
			if (curPage == pics.length - 1) {
				mStartBtn.performClick();
			}
		}
		preState = state;

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Holds the leftmost visible page index, which equals the current page once scrolling
		// stops.
		curPage = arg0;
	}

	private int curPage = 0;

	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
		if (arg0 == pics.length - 1) {
			linearLayout.setVisibility(View.GONE);
		} else {
			linearLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the dot index set in initPoint.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * Ignores out-of-range indexes and the current one. Otherwise it disables the new dot,
	 * re-enables the old one, and updates currentIndex.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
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
		// Fades from opaque to clear in 200 ms and reverses endlessly until stopFlick clears it.
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(200);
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
	 * Runs on its own thread so file I/O stays off the UI thread. Only direct children are
	 * deleted, and File.delete leaves non-empty subfolders in place.
	 */
	private void deletehttpFiles(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String targetPath= KeyConstant.STORAGE_LOCATION_SDCARD + "/httpfiles/";
				File targetDir=new File(targetPath);
				if (targetDir.isDirectory()&&targetDir.exists()) {
					File[] files=targetDir.listFiles();
					for (File file : files) {
						if(file!=null&&file.exists()){
							file.delete();
						}
					}
				}
				
				String targetPathEn= KeyConstant.STORAGE_LOCATION_SDCARD + "/httpfiles_en/";
				File targetDirEn=new File(targetPathEn);
				if (targetDirEn.isDirectory()&&targetDirEn.exists()) {
					File[] files=targetDirEn.listFiles();
					for (File file : files) {
						if(file!=null&&file.exists()){
							file.delete();
						}
					}
				}
				
				
			}
		}).start();
	}
}
