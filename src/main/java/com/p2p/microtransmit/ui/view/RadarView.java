/*
 * Draws an animated radar sweep: a background image pinned to the bottom of the view, and a wedge
 * bitmap that rotates about the bottom-centre point. Six dots light up just behind the wedge's
 * leading edge and then fade. onMeasure builds the scaled background. onAttachedToWindow starts a
 * runnable that reposts itself every 20 ms and invalidates the view while setScaning(true) is in
 * effect, and each onDraw moves the sweep on by 1.3 degrees. onDraw needs the background that
 * onMeasure builds, and onDetachedFromWindow stops the runnable and recycles both bitmaps.
 */
package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.p2p.microtransmit.R;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends View {
	private final String TAG = RadarView.class.getSimpleName();
	private Context mContext = null;
	private Paint mPaint = null;
	private Bitmap mDrawBackgroundBitmap = null;
	private RectF mOval = null;
	private int mWidth, mHeight;

	private RefreshViewRunnable mRefreshRunnable;
	private Matrix mMatrix = null;

	private Bitmap mScaningBitmap;
	/**
	 * Read by both onDraw and the refresh runnable; while false, no dots are drawn and the wedge
	 * stays at its last angle.
	 */
	private boolean isScaning = false;

	/**
	 * Distance from the bottom centre to a top corner, sqrt((w/2)^2 + h^2); for a 320x240 view
	 * that is sqrt(25600 + 57600), about 288. It sets the wedge size so the wedge reaches every
	 * corner.
	 */
	private int mMaxLength;
	/**
	 * Current sweep angle in degrees, from 0 to 225, also used as the wedge rotation.
	 */
	private float offset;

	public RadarView(Context context) {
		super(context);
		init(context);
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Integer width/320 that scales the dot radius: a 720 px wide view gives 2 and dots of radius
	 * 8, and a view narrower than 320 px gives 0.
	 */
	private int mRate;

	private void init(Context context) {

		mContext = context;
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mOval = new RectF();

		mMatrix = new Matrix();

		mScaningBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.scanning));

		// Six reusable dot slots whose positions are drawn again at random at the start of each
		// sweep.
		points = new ArrayList<Point>();
		for (int i = 0; i < 6; i++)
			points.add(new Point());

	}

	private List<Point> points;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mOval.left = 0;
		mOval.top = 0;
		mOval.right = mWidth;
		mOval.bottom = mHeight;
		// Clipping to the view bounds keeps the wedge, which is partly drawn outside the view,
		// from spilling over.
		canvas.clipRect(mOval);
		// Bottom-aligned: the top edge sits at view height minus bitmap height, so a taller bitmap
		// is cut at the top.
		canvas.drawBitmap(mDrawBackgroundBitmap, 0.0f,
				mOval.height() - mDrawBackgroundBitmap.getHeight(), null);
		mMaxLength = (int) Math.sqrt(mOval.width() / 2 * mOval.width() / 2
				+ mOval.height() * mOval.height());
		if (isScaning) {
			// offset is exactly 0 only on the first frame and right after the reset below, so the
			// dots move to new random places once per sweep.
			if (offset == 0) {
				for (int i = 0; i < points.size(); i++) {
					Point point = points.get(i);
					point.x = (int) (Math.random() * mWidth);
					point.y = (int) (Math.random() * mHeight);
					point.r = 4 * mRate;
					point.alpha = 255;

					// The angle is measured at the bottom centre from the left horizontal. A point
					// 100 px left and 100 px up gives atan(1) = 45, its mirror on the right gives
					// 180 - 45 = 135, and 90 is straight up.
					double a = 0, b = mHeight - point.y;
					if (point.x < mWidth / 2)
						a = mWidth / 2 - point.x;
					else
						a = point.x - mWidth / 2;

					if (point.x < mWidth / 2) {
						point.angle = (int) (Math.atan(b / a) / Math.PI * 180);
					} else {
						point.angle = 180 - (int) (Math.atan(b / a) / Math.PI * 180);
					}
				}
			}
			if (offset < 225) {
				for (int i = 0; i < points.size(); i++) {
					Point point = points.get(i);
					// A dot shows only while the sweep is within 60 degrees past it. It keeps full
					// alpha for the first 30 degrees and then fades linearly: 45 degrees past
					// gives (60 - 45) * 255 / 30 = 127.
					if (point.angle < offset && point.angle > offset - 60) {

						int angle = (int) (offset - point.angle);

						float r = point.r;
						if (angle >= 30) {
							point.alpha = (60 - angle) * 255 / 30;
						}
						mPaint.setAlpha(point.alpha);
						canvas.drawCircle(point.x, point.y, r, mPaint);

					}
				}
			}

			if (offset < 225) {

				// Going 45 degrees past 180 lets the wedge leave the view before the reset; at 1.3
				// degrees per frame, one sweep takes about 174 frames.
				offset += 1.3;

			} else {
				offset = 0;
			}
		}
		// The square sits below and left of the pivot (w/2, h), so at rotation 0 it covers from
		// straight down to the left horizontal. Rotating by offset puts its leading edge at the
		// same angle the dots use.
		mOval.left = mWidth / 2 - mMaxLength;
		mOval.top = mHeight;
		mOval.right = mWidth / 2;
		mOval.bottom = mHeight + mMaxLength;
		canvas.save();
		canvas.rotate(offset, mWidth / 2, mHeight);

		canvas.drawBitmap(mScaningBitmap, null, mOval, null);

		canvas.restore();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mScaningBitmap == null) {
			mScaningBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.scanning));
		}
		// Started on attach and removed on detach, so the redraw loop runs only while the view is
		// in a window.
		mRefreshRunnable = new RefreshViewRunnable();
		this.post(mRefreshRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.removeCallbacks(mRefreshRunnable);
		// Both bitmaps are recycled and nulled here; the wedge is created again on attach and the
		// background on measure.
		mDrawBackgroundBitmap.recycle();
		mDrawBackgroundBitmap = null;
		mScaningBitmap.recycle();
		mScaningBitmap = null;
	}

	private class RefreshViewRunnable implements Runnable {
		public void run() {
			synchronized (RadarView.this) {
				if (isScaning) {
					invalidate();
				}
				// Reposts itself even when not scanning, so setScaning(true) resumes redraws
				// within 20 ms without restarting the loop.
				RadarView.this.postDelayed(this, 20);
			}
		}
	}

	public void setScaning(boolean isScaning) {
		this.isScaning = isScaning;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		mRate = mWidth / 320;
		// Built only while null, so the first measured size fixes the scale until a detach clears
		// the bitmap.
		if (mDrawBackgroundBitmap == null) {
			Bitmap fromFile = Bitmap.createBitmap(BitmapFactory
					.decodeResource(mContext.getResources(),
							R.drawable.scanning_background));
			float scale;
			// Portrait images are scaled to the view width and others to the view height; a
			// 400x600 image in a 720 px wide view gets scale 1.8 and becomes 720x1080.
			if (fromFile.getWidth() < fromFile.getHeight())
				scale = (mWidth * 1.0f) / fromFile.getWidth();
			else
				scale = (mHeight * 1.0f) / fromFile.getHeight();

			mMatrix.reset();
			mMatrix.postScale(scale, scale);
			mDrawBackgroundBitmap = Bitmap.createBitmap(fromFile, 0, 0,
					fromFile.getWidth(), fromFile.getHeight(), mMatrix, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for down, move and up consumes the whole gesture here; any other action
		// goes to the default handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDownEvenet(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_UP:
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void handleActionDownEvenet(MotionEvent event) {
	}

	/**
	 * One dot: its position, radius, current alpha and its angle in degrees from the bottom-centre
	 * pivot.
	 */
	class Point {
		int x;
		int y;
		int r;
		int alpha;
		int angle;
	}
}
