package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.p2p.microtransmit.R;

/**
 * List of transfer records that loads older rows when pulled down at the top. The list has one
 * header view, the pull header (xlistview_header), so list positions are one ahead of adapter
 * positions. Pulling past the header's content height turns its arrow over; releasing there shows
 * the progress circle, keeps the header open and calls onRefresh. stopRefresh closes the header.
 */
public class RecordListView extends ListView {
	// The header opens by the finger's travel divided by this.
	private static final float OFFSET_RADIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	public interface IXListViewListener {
		void onRefresh();
	}

	private IXListViewListener mListViewListener;
	private final Scroller mScroller;
	private final View mHeaderContainer;
	private final View mHeaderContent;
	private final ImageView mArrowImageView;
	private final View mProgressBar;
	private float mLastY = -1;
	private boolean mPullRefreshing = false;
	private int mState = STATE_NORMAL;

	public RecordListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The inflated header sits in a wrapper; its own height is what opens and closes.
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mProgressBar = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(headerView);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Ends a refresh started by a pull and closes the header.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
		params.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(params);
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			mArrowImageView.animate().rotation(state == STATE_READY ? 180 : 0).setDuration(180).start();
		}
		mState = state;
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			setState(getVisibleHeight() > mHeaderContent.getHeight() ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top while the header opens.
		setSelection(0);
	}

	/**
	 * Closes the header, or while refreshing brings it back to its content height.
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= mHeaderContent.getHeight()) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderContent.getHeight() : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getVisibleHeight() > mHeaderContent.getHeight()) {
					mPullRefreshing = true;
					setState(STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}
}
