package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.p2p.microtransmit.R;

/**
 * Sliding on/off switch. The knob is a square as tall as the switch and sits at the right end
 * when checked and at the left end when not. Under it slides the bottom image, which is
 * 2 * width - height wide: its left part shows through when checked and its right part when not.
 * The bottom is cut to the mask's shape and the frame is drawn over it. A tap toggles; a drag
 * moves the knob and the switch takes the side the knob is released on.
 */
public class SwitchButton extends CompoundButton {
	private final Drawable mMask;
	private final Drawable mBottom;
	private final Drawable mFrame;
	private final Drawable mKnobPressed;
	private final Drawable mKnobNormal;
	private final Paint mSrcInPaint = new Paint();
	private final int mTouchSlop;

	private float mDownX;
	private int mDownKnobX;
	private int mKnobX;
	private boolean mDragging;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMask = context.getResources().getDrawable(R.drawable.btn_switch_mask);
		mBottom = context.getResources().getDrawable(R.drawable.btn_switch_bottom);
		mFrame = context.getResources().getDrawable(R.drawable.btn_switch_frame);
		mKnobPressed = context.getResources().getDrawable(R.drawable.btn_switch_pressed);
		mKnobNormal = context.getResources().getDrawable(R.drawable.btn_swtich_unpressed);
		mSrcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mask's own size is the switch's natural size.
		setMeasuredDimension(resolveSize(mMask.getIntrinsicWidth(), widthMeasureSpec),
				resolveSize(mMask.getIntrinsicHeight(), heightMeasureSpec));
	}

	private int getKnobRange() {
		return Math.max(0, getWidth() - getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int knobX = mDragging ? mKnobX : (isChecked() ? getKnobRange() : 0);

		canvas.saveLayer(0, 0, width, height, null);
		mMask.setBounds(0, 0, width, height);
		mMask.draw(canvas);
		// Everything drawn in this inner layer is kept only where the mask is.
		canvas.saveLayer(0, 0, width, height, mSrcInPaint);
		mBottom.setBounds(knobX - getKnobRange(), 0, knobX + width, height);
		mBottom.draw(canvas);
		canvas.restore();
		mFrame.setBounds(0, 0, width, height);
		mFrame.draw(canvas);
		Drawable knob = isPressed() ? mKnobPressed : mKnobNormal;
		knob.setBounds(knobX, 0, knobX + height, height);
		knob.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownKnobX = isChecked() ? getKnobRange() : 0;
			mKnobX = mDownKnobX;
			mDragging = false;
			setPressed(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaX = event.getX() - mDownX;
			if (!mDragging && Math.abs(deltaX) > mTouchSlop) {
				mDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				mKnobX = Math.max(0, Math.min(getKnobRange(), mDownKnobX + (int) deltaX));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (mDragging) {
				mDragging = false;
				setChecked(mKnobX * 2 > getKnobRange());
				invalidate();
			} else {
				// performClick toggles the checked state and calls the listener.
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			mDragging = false;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
