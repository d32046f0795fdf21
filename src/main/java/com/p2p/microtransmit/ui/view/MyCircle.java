/*
 * Draws a circular progress arc: a background arc of radian degrees starting at startRadian,
 * covered by a second arc in the progress color. The second arc's sweep grows with setProgress,
 * where 360 means the whole arc. setparameter reads diameter, stroke width, colors and angles from
 * the CircleProgress attributes. It must run before init, which converts the sizes from dp to
 * pixels and builds the paint and the drawing rectangle. The view measures itself as a fixed
 * square of diameter plus stroke width, whatever the parent asks.
 */
package com.p2p.microtransmit.ui.view;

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

public class MyCircle  extends View{
	/**
	 * Width of progressbar
	 * 进度条整体宽度
	 */
	private int mWidth;

	private int DIAMETER=110;  //直径大小
	private int STROKE_WIDTH=7; //进度条的宽度
	private int defaultColor;
	private int processColor;
	private int radian = 250;
	private float fRadian = 250;
	private int startRadian = 145;

	/**
	 *  Diameter
	 *  直径
	 */
	private int mDiameter;

	/**
	 * Rectangle box for drawing arc
	 * 进度条矩形
	 */
	private RectF mRect;

	/**
	 * Painter
	 * 画笔
	 */
	private Paint mPaint;

	/**
	 *  Progress
	 *  当前进度
	 */
	private int mProgress;

	public MyCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setparameter(context,attrs);
		init();
	}

	/**
	 * initialize
	 * 初始化参数
	 */
	private void init() {

		Resources res = getResources();
		DisplayMetrics displayMetrics = res.getDisplayMetrics();

		// 根据设备分辨率换算直径大小
		float widget = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DIAMETER, displayMetrics);
		// Worked case: at density 2, the default 110 dp diameter gives 220 px and the 7 dp stroke
		// width below gives 14 px.
		mDiameter = (int)Math.ceil(widget);

		// 根据设备分辨率换算宽度
		widget = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH, displayMetrics);
		mWidth = (int)Math.ceil(widget);

		final Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		// The drawn stroke is half the converted stroke width, 7 px in the example above.
		p.setStrokeWidth(mWidth * 0.5f);
		p.setStrokeCap(Paint.Cap.ROUND);

		p.setColor(defaultColor);
		mPaint = p;

		// Insetting the rectangle by half of mWidth keeps the stroke inside the view; in the
		// example above it spans 7 to 227 px and the view measures 234 px.
		float left = (float) (mWidth/2.0);
		float top = (float) (mWidth/2.0);
		float right = mDiameter + left;
		float bottom = mDiameter + top;
		mRect = new RectF(left, top, right, bottom);

		mProgress = 0;
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		final Paint paint = mPaint;

		// At progress 360 the background arc is skipped, since the progress arc then sweeps all of
		// it.
		if (mProgress < 360) {
			paint.setAlpha(127);
			paint.setColor(defaultColor);
			canvas.drawArc(mRect, startRadian, radian, false, paint);
		}

		if (mProgress != 0) {
			// The sweep scales with progress out of 360; for example, progress 180 with the
			// default 250-degree arc sweeps 125 degrees.
			float degree = fRadian * (float)mProgress / (float)360;

			paint.setAlpha(255);
			paint.setColor(processColor);

			canvas.drawArc(mRect, startRadian , degree, false, paint);
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int outerD = mDiameter+mWidth;
		setMeasuredDimension(outerD, outerD);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	//读取自定义属性
	public  void setparameter(Context context,AttributeSet attrs){
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleProgress);
		//直径
		DIAMETER	 = typeArray.getInteger(R.styleable.CircleProgress_diameter, 110);
		//宽度
		STROKE_WIDTH = typeArray.getInteger(R.styleable.CircleProgress_strokewidth,7);

		//默认颜色
		defaultColor = typeArray.getInteger(R.styleable.CircleProgress_progressBgColor,getResources().getColor(R.color.font_color_white));
		//实际值颜色
		processColor = typeArray.getInteger(R.styleable.CircleProgress_progressColor, getResources().getColor(R.color.circle_progress_color));
		radian       = typeArray.getInteger(R.styleable.CircleProgress_radian, 250);
		startRadian   = typeArray.getInteger(R.styleable.CircleProgress_startRadian, 145);
		// fRadian keeps radian as a float, so the sweep division in onDraw keeps its fractions.
		fRadian       = radian;
		typeArray.recycle();
	}
}
