/*
 * Tests the welcome pager: two left swipes reach page 2 and keep the guide open, and a third swipe
 * past the last page finishes the guide and starts MicroTransmitActivity.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.p2p.microtransmit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		MicroTransmitActivityTest.resetApp();
	}

	/** A finger drags from right to left across the pager. */
	private static void swipeLeft(ViewPager pages) {
		long down = SystemClock.uptimeMillis();
		float y = pages.getHeight() / 2f;
		// The drag starts at 80% of the width. Ten moves of 6% each end it at 20%, over 100 ms,
		// with the finger lifted at 110 ms.
		float x = pages.getWidth() * 0.8f;
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			x -= pages.getWidth() * 0.06f;
			pages.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y, 0));
		// the pager settles on its page as frames are drawn
		Canvas canvas = new Canvas(Bitmap.createBitmap(pages.getWidth(), pages.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			RecordsFixture.idle(16);
			pages.getRootView().draw(canvas);
		}
	}

	@Test
	public void swipingPastTheLastPageEntersTheMainScreen() {
		Activity guide = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		ViewPager pages = guide.findViewById(R.id.viewpager);

		swipeLeft(pages);
		swipeLeft(pages);
		// After two swipes the pager is on its third page, and nothing has been started yet.
		assertEquals(2, pages.getCurrentItem());
		assertFalse(guide.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		swipeLeft(pages);
		assertTrue(guide.isFinishing());
		assertEquals(MicroTransmitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
