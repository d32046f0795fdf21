package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Scatters its children at random places inside its bounds, away from each other and from the
 * middle, where the user's own avatar is. A child keeps its place until it is removed or no longer
 * fits. A click on a child reports the child and its index while items are clickable.
 */
public class RandomGroupView extends ViewGroup {
	// Random places tried for a child before the last try is taken even if it overlaps.
	private static final int MAX_TRIES = 50;

	private final Random mRandom = new Random();
	private final HashMap<View, Rect> mPlaces = new HashMap<View, Rect>();
	private OnItemClickListener mOnItemClickListener;
	private boolean mItemClickable = true;

	public interface OnItemClickListener {
		void onItemClick(View v, int index);
	}

	public RandomGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * While false, clicks on the items are not reported.
	 */
	public void setItemClickable(boolean clickable) {
		mItemClickable = clickable;
	}

	/**
	 * Sets the listener on every child there is now; call it again after adding children.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(mChildClickListener);
		}
	}

	private final View.OnClickListener mChildClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mItemClickable && mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, indexOfChild(v));
			}
		}
	};

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		mPlaces.remove(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			Rect place = mPlaces.get(child);
			if (place == null || place.width() != childWidth || place.height() != childHeight
					|| place.right > width || place.bottom > height) {
				place = findPlace(child, childWidth, childHeight, width, height);
				mPlaces.put(child, place);
			}
			child.layout(place.left, place.top, place.right, place.bottom);
		}
	}

	private Rect findPlace(View child, int childWidth, int childHeight, int width, int height) {
		Rect middle = new Rect((width - childWidth) / 2, (height - childHeight) / 2,
				(width + childWidth) / 2, (height + childHeight) / 2);
		Rect place = new Rect();
		for (int n = 0; n < MAX_TRIES; n++) {
			int left = mRandom.nextInt(Math.max(1, width - childWidth + 1));
			int top = mRandom.nextInt(Math.max(1, height - childHeight + 1));
			place.set(left, top, left + childWidth, top + childHeight);
			if (isFree(child, place, middle)) {
				break;
			}
		}
		return place;
	}

	private boolean isFree(View child, Rect place, Rect middle) {
		if (Rect.intersects(place, middle)) {
			return false;
		}
		for (Map.Entry<View, Rect> entry : mPlaces.entrySet()) {
			if (entry.getKey() != child && Rect.intersects(place, entry.getValue())) {
				return false;
			}
		}
		return true;
	}
}
