package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.p2p.microtransmit.utils.Util;

/**
 * Lays its children out in rows of equal cells, left to right, starting a new row when the width
 * is used up. Each cell is cell width by cell height (set in dp); the cells of a row are spread
 * evenly across the width. A click on a child reports the child and its index.
 */
public class LineBreakLayout extends ViewGroup {
	private int mCellWidth;
	private int mCellHeight;
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	public LineBreakLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int cellWidth) {
		mCellWidth = Util.dp2Px(getContext(), cellWidth);
		requestLayout();
	}

	public void setmCellHeight(int cellHeight) {
		mCellHeight = Util.dp2Px(getContext(), cellHeight);
		requestLayout();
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
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, indexOfChild(v));
			}
		}
	};

	private int getColumnCount(int width) {
		return Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / mCellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int columns = getColumnCount(width);
		int rows = (count + columns - 1) / columns;
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		int height = rows * mCellHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumnCount(r - l);
		int slotWidth = (r - l - getPaddingLeft() - getPaddingRight()) / columns;
		for (int i = 0; i < getChildCount(); i++) {
			int column = i % columns;
			int row = i / columns;
			int left = getPaddingLeft() + column * slotWidth + (slotWidth - mCellWidth) / 2;
			int top = getPaddingTop() + row * mCellHeight;
			getChildAt(i).layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}
}
