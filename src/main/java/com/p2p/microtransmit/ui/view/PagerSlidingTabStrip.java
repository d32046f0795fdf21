package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.p2p.microtransmit.R;

/**
 * Tab strip for a ViewPager. The tabs are the children of the strip's only child, a LinearLayout
 * declared in the layout; tab i stands for page i. The current tab is set selected (for state
 * list drawables and colours), the slidingBlock drawable is drawn behind it and follows the pager
 * as it scrolls, and the strip scrolls to keep the current tab centred. A tab click turns the
 * pager to that page.
 * <p>
 * Attributes: slidingBlock, the block drawable (drawn at its own height along the strip's
 * bottom, or over the strip's whole height when it has none); allowWidthFull, tabs share out the
 * width when they are narrower together than the strip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final Drawable mSlidingBlock;
	private final boolean mAllowWidthFull;

	private ViewGroup mTabsLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mSlidingBlock = typedArray.getDrawable(R.styleable.PagerSlidingTabStrip_slidingBlock);
		mAllowWidthFull = typedArray.getBoolean(R.styleable.PagerSlidingTabStrip_allowWidthFull, false);
		typedArray.recycle();
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		// With fillViewport the tab layout is stretched to the strip's width, and the weights
		// set below share the spare width equally between the tabs.
		setFillViewport(mAllowWidthFull);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTabsLayout = (ViewGroup) getChildAt(0);
		for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
			View tab = mTabsLayout.getChildAt(i);
			if (mAllowWidthFull && tab.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) tab.getLayoutParams()).weight = 1;
			}
			tab.setOnClickListener(mTabClickListener);
		}
		selectTab(0);
	}

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(mTabsLayout.indexOfChild(v));
		}
	};

	/**
	 * Hooks the strip to the pager. The strip takes the pager's page change listener; a listener
	 * of the caller's goes through setOnPageChangeListener.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mCurrentPosition = viewPager.getCurrentItem();
		mCurrentPositionOffset = 0;
		selectTab(mCurrentPosition);
		invalidate();
	}

	/**
	 * Every page event the strip gets from the pager is passed on to this listener.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			scrollToChild(position, positionOffset);
			invalidate();
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			// A page change without scrolling (no animation) sends no onPageScrolled, so the
			// block is moved here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mCurrentPosition = position;
				mCurrentPositionOffset = 0;
				scrollToChild(position, 0);
				invalidate();
			}
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (mOnPageChangeListener != null) {
				mOnPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	};

	private void selectTab(int position) {
		if (mTabsLayout == null) {
			return;
		}
		for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
			mTabsLayout.getChildAt(i).setSelected(i == position);
		}
	}

	/**
	 * Scrolls so that the point offset of the way from tab position to the next is centred.
	 */
	private void scrollToChild(int position, float offset) {
		if (mTabsLayout == null || position >= mTabsLayout.getChildCount()) {
			return;
		}
		View tab = mTabsLayout.getChildAt(position);
		int targetX = mTabsLayout.getLeft() + tab.getLeft() + (int) (offset * tab.getWidth())
				- (getWidth() - tab.getWidth()) / 2;
		scrollTo(targetX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSlidingBlock == null || mTabsLayout == null || mCurrentPosition >= mTabsLayout.getChildCount()) {
			return;
		}
		View currentTab = mTabsLayout.getChildAt(mCurrentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		if (mCurrentPositionOffset > 0 && mCurrentPosition + 1 < mTabsLayout.getChildCount()) {
			View nextTab = mTabsLayout.getChildAt(mCurrentPosition + 1);
			float offset = mCurrentPositionOffset;
			if (offset < 0.5f) {
				// First half: the right edge stretches out to the next tab.
				right += (nextTab.getRight() - right) * offset * 2;
			} else {
				// Second half: the left edge catches up.
				left += (nextTab.getLeft() - left) * (offset - 0.5f) * 2;
				right = nextTab.getRight();
			}
		}
		int bottom = getHeight() - getPaddingBottom();
		int blockHeight = mSlidingBlock.getIntrinsicHeight();
		int top = blockHeight > 0 ? bottom - blockHeight : getPaddingTop();
		int offsetX = mTabsLayout.getLeft();
		mSlidingBlock.setBounds(offsetX + (int) left, top, offsetX + (int) right, bottom);
		mSlidingBlock.draw(canvas);
	}
}
