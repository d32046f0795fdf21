/*
 * Holds one expanding white ring: addRadius grows it by a scaled step and desAlpha fades it until
 * it is spent, while the caller draws it using getRadius and getPaint.
 */
package com.p2p.microtransmit.view;

import android.graphics.Color;
import android.graphics.Paint;

public class WaveCircle {

    private int radius = 20;
    private Paint mPaint;
    private int alpha = 250;

    private float scale;

    public WaveCircle(float scale) {

        this.scale = scale;

        // The radius is an int, so scaling truncates: 20 * 1.5 gives 30, and 20 * 1.33 gives 26.
        radius *= scale;

        mPaint = new Paint();
        mPaint.setAlpha(alpha);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#FFFFFF"));

    }

    public boolean desAlpha(int des) {

        alpha -= des;
        // Returns false once alpha reaches 0 or below, without touching the paint; from 250 in
        // steps of 50, the fifth call returns false.
        if (alpha <= 0) {
            return false;
        }
        mPaint.setAlpha(alpha);
        return true;
    }

    public void addRadius(int add) {
        // The compound assignment casts back to int, so fractional growth is dropped.
        radius += add * scale;
    }

    public int getRadius() {
        return radius;
    }

    public Paint getPaint() {
        return mPaint;
    }
}
