package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a SectionedBaseAdapter that keeps the header of the section at the top pinned over
 * the list. When the next section's header scrolls up to it, that header pushes the pinned one
 * out. A scroll listener set by the caller still gets every scroll event.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
	private OnScrollListener mOnScrollListener;
	private SectionedBaseAdapter mAdapter;
	private View mCurrentHeader;
	private float mHeaderOffset;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		mCurrentHeader = null;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (mAdapter == null || mAdapter.getCount() == 0 || visibleItemCount == 0) {
			mCurrentHeader = null;
			return;
		}
		int section = mAdapter.getSectionForPosition(firstVisibleItem);
		// The pinned header is a view of its own, bound again on each scroll so it shows the
		// section's current text.
		mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
		measureHeader();
		mHeaderOffset = 0;
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (mAdapter.isSectionHeader(i)) {
				View nextHeader = getChildAt(i - firstVisibleItem);
				int headerHeight = mCurrentHeader.getMeasuredHeight();
				int nextTop = nextHeader == null ? headerHeight : nextHeader.getTop() - getPaddingTop();
				if (nextTop < headerHeight) {
					mHeaderOffset = nextTop - headerHeight;
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void measureHeader() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams params = mCurrentHeader.getLayoutParams();
		int heightSpec;
		if (params != null && params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		mCurrentHeader.measure(widthSpec, heightSpec);
		mCurrentHeader.layout(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mCurrentHeader != null && getChildCount() > 0) {
			int saveCount = canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
			canvas.clipRect(0, 0, mCurrentHeader.getMeasuredWidth(), mCurrentHeader.getMeasuredHeight());
			mCurrentHeader.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
	}
}
