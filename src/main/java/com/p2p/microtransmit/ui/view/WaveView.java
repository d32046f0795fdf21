package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.p2p.microtransmit.R;

/**
 * Two moving waves filled to the bottom of the view. progress (0-100) sets how high the water
 * stands: 0 keeps it at the bottom edge and 100 at the top. The back wave runs a quarter period
 * ahead of the front one, so both stay visible.
 */
public class WaveView extends View {
	private static final int DEFAULT_ABOVE_WAVE_COLOR = 0xffffffff;
	private static final int DEFAULT_BLOW_WAVE_COLOR = 0x80ffffff;
	// Wave height in dp, and the phase step and delay of each frame.
	private static final float WAVE_AMPLITUDE_DP = 6f;
	private static final float PHASE_STEP = 0.12f;
	private static final long FRAME_DELAY = 40L;

	private final Paint mAbovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBlowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mAbovePath = new Path();
	private final Path mBlowPath = new Path();
	private final float mAmplitude;
	private int mProgress;
	private float mPhase;

	private final Runnable mWaveRunnable = new Runnable() {
		@Override
		public void run() {
			mPhase += PHASE_STEP;
			invalidate();
			postDelayed(this, FRAME_DELAY);
		}
	};

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
		mAbovePaint.setColor(typedArray.getColor(R.styleable.WaveView_above_wave_color, DEFAULT_ABOVE_WAVE_COLOR));
		mBlowPaint.setColor(typedArray.getColor(R.styleable.WaveView_blow_wave_color, DEFAULT_BLOW_WAVE_COLOR));
		typedArray.recycle();
		mAmplitude = WAVE_AMPLITUDE_DP * getResources().getDisplayMetrics().density;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(mWaveRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mWaveRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		// The water line; the waves swing mAmplitude above and below it.
		float level = height - height * mProgress / 100f;
		buildWavePath(mBlowPath, width, height, level, mPhase + (float) (Math.PI / 2));
		buildWavePath(mAbovePath, width, height, level, mPhase);
		canvas.drawPath(mBlowPath, mBlowPaint);
		canvas.drawPath(mAbovePath, mAbovePaint);
	}

	/**
	 * One period of a sine wave across the width, closed along the bottom edge.
	 */
	private void buildWavePath(Path path, int width, int height, float level, float phase) {
		path.reset();
		path.moveTo(0, height);
		for (int x = 0; x <= width; x += 4) {
			float y = level + mAmplitude * (float) Math.sin(2 * Math.PI * x / width + phase);
			path.lineTo(x, y);
		}
		path.lineTo(width, level + mAmplitude * (float) Math.sin(2 * Math.PI + phase));
		path.lineTo(width, height);
		path.close();
	}
}
