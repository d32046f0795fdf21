/*
 * Drawing state for one fading ring: a stroked green paint plus a radius and alpha that the caller
 * grows and lowers. Every radius step is multiplied by the scale given at construction.
 */
package com.p2p.microtransmit.ui.view;

import android.graphics.Color;
import android.graphics.Paint;

public class WaveCircle {
	private int alpha = 255, radius = 5 + 60;
	private Paint mPaint;
	private float scale;

	public WaveCircle(float scale) {
		this.scale = scale;
		// Radius is an int, so the scaled value is truncated: scale 1.5 turns 65 into 97, and
		// addRadius(3) then gives 101.
		radius *= scale;
		mPaint = new Paint();
		mPaint.setAlpha(alpha);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#36d57f"));
	}

	/**
	 * Returns false once alpha reaches 0 or below; the paint then keeps its last positive alpha.
	 */
	public boolean desAlpha(int des) {
		alpha -= des;
		if (alpha <= 0)
			return false;
		else
			mPaint.setAlpha(alpha);
		return true;
	}

	public void addRadius(int add) {
		radius += add * scale;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
		mPaint.setAlpha(alpha);
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getRadius() {
		return radius;
	}

	public Paint getPaint() {
		return mPaint;
	}
}
