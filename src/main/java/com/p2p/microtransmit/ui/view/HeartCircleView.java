/*
 * Draws a radar-style pulse: eight static background rings of fading alpha and, while scanning, up
 * to three brighter rings that step outward one background ring per frame. Each scanning frame
 * draws the rings and advances them through scaleCircleLogic. It then starts a thread that sleeps
 * 260 ms and calls postInvalidate, so frames repeat until clearDrawCircle turns scanning off.
 * setScaning resets the rings and drawCount before redrawing.
 */
package com.p2p.microtransmit.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class HeartCircleView extends View {

	private boolean isScaning=false;
	private int width;
	private int height;

	/**
	 * Static, so all instances share the density read by the most recent init.
	 */
	private static float scale;

	private LinkedList<WaveCircle> myBackCircles = null;
	private LinkedList<WaveCircle> myDrawCircles = null;
	private int drawCount = 0;

	public HeartCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeartCircleView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		scale = context.getResources().getDisplayMetrics().density;
		// 初始化背景圆
		initBackCircle();

		// 初始化三个画的圆 起始半径不一样 透明不一样
		initDrawCircle();
	}

	// 添加背景圆
	private void initBackCircle() {
		myBackCircles = new LinkedList<WaveCircle>();

		for (int i = 0; i < 8; i++) {

			WaveCircle mybackCircle = new WaveCircle(scale);
			// 增加圆半径
			mybackCircle.addRadius(i * 10);

			// For ring i the second increment is (i + 1) * i, e.g. 12 for i = 3, after a first
			// increment of 30.
			mybackCircle.addRadius((int) ((i + 1) * 2 * i / 2.0));

			// Alpha falls from 80 for the innermost ring to 10 for the eighth (i = 7).
			mybackCircle.setAlpha(80 - i * 10);
			myBackCircles.add(mybackCircle);

		}
	}

	private void initDrawCircle() {
		if (myDrawCircles != null) {
			myDrawCircles.clear();
		}
		drawCount = 0;
		myDrawCircles = new LinkedList<WaveCircle>();

		for (int j = 0; j < 3; j++) {
			WaveCircle myCircle = new WaveCircle(scale);
			myCircle.addRadius(j * 10);
			myCircle.addRadius((int) ((j + 1) * 2 * j / 2.0));
			myCircle.setAlpha(j * 50 + 150);
			myDrawCircles.add(myCircle);
		}
	}

	private void drawMyBackCircle(Canvas canvas) {
		for (WaveCircle backcircle : myBackCircles) {
			canvas.drawCircle(width / 2, height / 2, backcircle.getRadius(),
					backcircle.getPaint());
		}
	}

	private void drawMyDrawCircle(Canvas canvas) {
		for (WaveCircle circle : myDrawCircles) {
			canvas.drawCircle(width / 2, height / 2, circle.getRadius(),
					circle.getPaint());
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		width = getWidth();
		height = getHeight();

		// 画背景
		drawMyBackCircle(canvas);

		if (isScaning) {
			// 画动画圆
			drawMyDrawCircle(canvas);

			// 如果画的圆的大小超过圆背景，
			scaleCircleLogic();

			new Thread(new Runnable() {

				@Override
				public void run() {
					// 休眠后重绘下一帧
					try {
						Thread.sleep(260L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					postInvalidate();
				}
			}).start();
		}
	}

	// 清除
	public void clearDrawCircle() {
		myDrawCircles.clear();
		isScaning=false;
		drawCount=0;
	}

	// 大小逻辑
	private void scaleCircleLogic() {
		// 这里主要处理圆超过圆背景的问题
		if (myDrawCircles.size() == 0)
			return;

		WaveCircle tempDrawCircle = myDrawCircles.get(myDrawCircles.size() - 1);
		WaveCircle tempBackCircle = myBackCircles.get(myBackCircles.size() - 1);

		// 如果正在画的圆最大半径 小于 背景圆最大半径
		if (tempDrawCircle.getRadius() < tempBackCircle.getRadius()) {
			drawCount += 1;
			myDrawCircles.clear();
			for (int offset = drawCount; offset < myBackCircles.size(); offset++) {
				int tempradius = myBackCircles.get(offset).getRadius();
				WaveCircle myCircle = new WaveCircle(scale);
				myCircle.setRadius(tempradius);
				myDrawCircles.add(myCircle);
				if (myDrawCircles.size() == 3)
					break;
			}

			// 重设透明
			for (int i = 0; i < myDrawCircles.size(); i++) {
				// Alpha is reassigned by index as 150, 200 and 250, so the innermost rebuilt ring
				// is the faintest.
				myDrawCircles.get(i).setAlpha(i * 50 + 150);
			}
		} else {
			clearDrawCircle();
		}
	}
	
	public  void setScaning(boolean scaning) {
		isScaning=scaning;
		initDrawCircle();
		invalidate();
	}

}
