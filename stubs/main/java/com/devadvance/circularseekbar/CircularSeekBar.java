package com.devadvance.circularseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.p2p.microtransmit.R;

/**
 * Stand-in for the circular seek bar library com.devadvance.circularseekbar (not served by any
 * Maven repository). A small working View with the members the app calls: progress and max,
 * the OnCircularSeekBarChangeListener, and a fill colour for the inside of the circle. It draws
 * the track and the progress as arcs with a pointer at the progress end, and dragging the
 * pointer along the circle changes the progress. Attributes are R.styleable.CircularSeekBar;
 * this stand-in reads progress_cs, max, lock_enabled, circle_stroke_width, pointer_radius,
 * circle_color, circle_progress_color, pointer_color, start_angle and end_angle.
 */
public class CircularSeekBar extends View {

	public interface OnCircularSeekBarChangeListener {

		void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStopTrackingTouch(CircularSeekBar seekBar);

		void onStartTrackingTouch(CircularSeekBar seekBar);
	}

	private int mProgress;
	private int mMax;
	private boolean mLockEnabled;
	/** Angles in degrees as Canvas uses them: 0 at three o'clock, growing clockwise. */
	private float mStartAngle;
	private float mEndAngle;
	private float mStrokeWidth;
	private float mPointerRadius;
	private int mCircleFillColor = 0;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleRect = new RectF();

	private boolean mTracking = false;
	private OnCircularSeekBarChangeListener mListener;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularSeekBar);
		mMax = a.getInt(R.styleable.CircularSeekBar_max, 100);
		mProgress = a.getInt(R.styleable.CircularSeekBar_progress_cs, 0);
		mLockEnabled = a.getBoolean(R.styleable.CircularSeekBar_lock_enabled, false);
		mStrokeWidth = a.getDimension(R.styleable.CircularSeekBar_circle_stroke_width, 5 * density);
		mPointerRadius = a.getDimension(R.styleable.CircularSeekBar_pointer_radius, 7 * density);
		int circleColor = a.getColor(R.styleable.CircularSeekBar_circle_color, 0xFFD0D0D0);
		int progressColor = a.getColor(R.styleable.CircularSeekBar_circle_progress_color, 0xFF2C9CE8);
		int pointerColor = a.getColor(R.styleable.CircularSeekBar_pointer_color, 0xFF1565C0);
		mStartAngle = a.getFloat(R.styleable.CircularSeekBar_start_angle, 270f);
		mEndAngle = a.getFloat(R.styleable.CircularSeekBar_end_angle, 270f);
		a.recycle();

		if (mMax <= 0) {
			mMax = 100;
		}
		mProgress = Math.max(0, Math.min(mProgress, mMax));

		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(mStrokeWidth);
		mCirclePaint.setColor(circleColor);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(progressColor);
		mPointerPaint.setStyle(Paint.Style.FILL);
		mPointerPaint.setColor(pointerColor);
		mFillPaint.setStyle(Paint.Style.FILL);
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		mListener = listener;
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		setProgressInternal(progress, false);
	}

	public void setMax(int max) {
		if (max <= 0) {
			return;
		}
		mMax = max;
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		invalidate();
	}

	/**
	 * Colour of the inside of the circle; 0 leaves it transparent.
	 */
	public void setCircleFillColor(int color) {
		mCircleFillColor = color;
		invalidate();
	}

	private void setProgressInternal(int progress, boolean fromUser) {
		progress = Math.max(0, Math.min(progress, mMax));
		if (progress == mProgress) {
			return;
		}
		mProgress = progress;
		if (mListener != null) {
			mListener.onProgressChanged(this, progress, fromUser);
		}
		invalidate();
	}

	/** Degrees the whole track covers; equal start and end angles make a full circle. */
	private float totalSweep() {
		float sweep = ((mEndAngle - mStartAngle) % 360f + 360f) % 360f;
		return sweep == 0f ? 360f : sweep;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float inset = Math.max(mStrokeWidth / 2f, mPointerRadius);
		float left = getPaddingLeft() + inset;
		float top = getPaddingTop() + inset;
		float right = w - getPaddingRight() - inset;
		float bottom = h - getPaddingBottom() - inset;
		// The circle keeps equal radii, centred in the space left.
		float size = Math.max(0f, Math.min(right - left, bottom - top));
		float cx = (left + right) / 2f;
		float cy = (top + bottom) / 2f;
		mCircleRect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = mCircleRect.width() / 2f;
		if (radius <= 0f) {
			return;
		}
		float cx = mCircleRect.centerX();
		float cy = mCircleRect.centerY();
		if (mCircleFillColor != 0) {
			mFillPaint.setColor(mCircleFillColor);
			canvas.drawCircle(cx, cy, radius - mStrokeWidth / 2f, mFillPaint);
		}
		float total = totalSweep();
		canvas.drawArc(mCircleRect, mStartAngle, total, false, mCirclePaint);
		float sweep = total * mProgress / mMax;
		if (sweep > 0f) {
			canvas.drawArc(mCircleRect, mStartAngle, sweep, false, mProgressPaint);
		}
		double pointerAngle = Math.toRadians(mStartAngle + sweep);
		canvas.drawCircle(cx + (float) (radius * Math.cos(pointerAngle)), cy + (float) (radius * Math.sin(pointerAngle)),
				mPointerRadius, mPointerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLockEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch on the ring (within a finger's reach of it) starts dragging.
			float radius = mCircleRect.width() / 2f;
			float distance = (float) Math.hypot(x - mCircleRect.centerX(), y - mCircleRect.centerY());
			float reach = Math.max(mPointerRadius, mStrokeWidth) + 16 * getResources().getDisplayMetrics().density;
			if (radius <= 0f || Math.abs(distance - radius) > reach) {
				return false;
			}
			mTracking = true;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			setProgressInternal(progressAt(x, y), true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				setProgressInternal(progressAt(x, y), true);
			}
			return mTracking;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mTracking) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setProgressInternal(progressAt(x, y), true);
			}
			mTracking = false;
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			return true;
		default:
			return mTracking;
		}
	}

	/** Progress for a touch point: its angle along the track from the start angle. */
	private int progressAt(float x, float y) {
		float angle = (float) Math.toDegrees(Math.atan2(y - mCircleRect.centerY(), x - mCircleRect.centerX()));
		float fromStart = ((angle - mStartAngle) % 360f + 360f) % 360f;
		float total = totalSweep();
		if (fromStart > total) {
			// Outside a partial track: the nearer end wins.
			fromStart = (fromStart - total < 360f - fromStart) ? total : 0f;
		}
		return Math.round(fromStart / total * mMax);
	}
}
