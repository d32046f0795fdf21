/*
 * Draws an arc gauge: a faint background arc with a fixed sweep and an opaque arc over it whose
 * sweep follows the progress. setparameter reads sizes, colours and angles from the CircleProgress
 * attributes, then init converts the dp sizes to pixels and builds the paint and bounds. onMeasure
 * always reports the same size, and setProgress redraws.
 */
package com.p2p.microtransmit.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.p2p.microtransmit.R;

public class MyCircle extends View {

	private Paint mPaint;
	// 外切圆圈的直径,单位是DP.
	private int DIAMETER = 110;

	private int mDiameter;
	// 画笔的宽度
	private int mWidth;
	// 画笔的宽度,单位是DP
	private int STROKE_WIDTH = 7;
	// 整体圆弧的角度
	private int radian = 250;
	/**
	 * Float copy of the sweep, so the progress division isn't done in integers.
	 */
	private float fRadian = 250;
	// 圆弧的起始角度
	private int startRadian = 145;
	// 圆弧所在的矩形
	private RectF mRect;
	// 圆弧的颜色
	private int defaultColor;
	// 进度圆弧的颜色
	private int processColor;

	/**
	 * Measured out of 360; 360 or more means complete.
	 */
	private int mProgress;

	public MyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setparameter(context, attrs);
		init();
	}

	private void init() {
		Resources resources = getResources();
		DisplayMetrics mDisplayMetrics = resources.getDisplayMetrics();
		float diameter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DIAMETER, mDisplayMetrics);
		mDiameter = (int) Math.ceil(diameter);

		float mStrokeWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH, mDisplayMetrics);
		mWidth = (int) Math.ceil(mStrokeWidth);

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		// The stroke is half the converted width: 7 dp at density 2 is 14 px, drawn 7 px wide.
		paint.setStrokeWidth((float) (mWidth * 0.5));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(defaultColor);
		mPaint = paint;

		float f = (float) (mWidth / 2.0);
		// Inset by half of mWidth, and the view measures mDiameter + mWidth, so the arc fits
		// inside the view.
		mRect = new RectF(f, f, mDiameter + f, mDiameter + f);

		mProgress = 0;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = mPaint;

		// At 360 or more the background arc is skipped, because the progress arc covers it.
		if (mProgress < 360) {
			paint.setAlpha(127);
			paint.setColor(defaultColor);
			// 画背景圆弧
			canvas.drawArc(mRect, startRadian, radian, false, paint);

		}
		// 进度圆弧
		if (mProgress != 0) {

			// Progress 180 with a 250 degree sweep draws 250 * 180 / 360 = 125 degrees.
			float processRadian = (float) (fRadian * mProgress / 360);

			paint.setAlpha(255);
			paint.setColor(processColor);
			canvas.drawArc(mRect, startRadian, processRadian, false, paint);

		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored, so layout constraints never shrink the view.
		setMeasuredDimension(mDiameter + mWidth, mDiameter + mWidth);
	}

	/**
	 * 设置进度圆弧的进度
	 */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	/**
	 * 对控件进行基本参数的设置
	 */
	public void setparameter(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgress);
		// Indices 0 to 5 follow the CircleProgress attribute order, and colours are read as raw
		// integers.
		DIAMETER = typeArray.getInteger(0, 110);
		STROKE_WIDTH = typeArray.getInteger(1, 7);
		defaultColor = typeArray.getInteger(2, getResources().getColor(
				2131230724));
		processColor = typeArray.getInteger(3, getResources().getColor(
				2131230784));

		radian = typeArray.getInteger(4, 250);
		startRadian = typeArray.getInteger(5, 145);
		fRadian = radian;
		typeArray.recycle();
	}

}
