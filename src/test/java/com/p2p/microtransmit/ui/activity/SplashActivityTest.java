/*
 * Checks where the launcher screen leads after its two-second delay: to the three-page guide on a
 * first run or after the stored version name changes, otherwise to the main screen. launch builds
 * SplashActivity and asserts nothing has started at 1.9 s. By 2.1 s it asserts the splash is
 * finishing, and it returns the intent the splash started. Each test begins with
 * MicroTransmitActivityTest.resetApp(), because preferences written by one launch decide where the
 * next one goes.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		MicroTransmitActivityTest.resetApp();
	}

	/** Opens the launcher screen, waits its 2 s and returns the screen it opened. */
	private Intent launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		RecordsFixture.idle(1900);
		// Checking at 1.9 s that nothing has started, then at 2.1 s that the splash finished, pins
		// the delay between those bounds.
		assertNull(shadowOf(app).getNextStartedActivity());
		RecordsFixture.idle(200);
		assertTrue(splash.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenTheMainScreen() {
		Intent next = launch();
		assertEquals(WelComeActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = Robolectric.buildActivity(WelComeActivity.class, next).setup().get();
		ViewPager pages = guide.findViewById(R.id.viewpager);
		assertEquals(3, pages.getAdapter().getCount());
		// Index 2 is the last of the three pages; the 500 ms idle lets the page change settle
		// before the button is looked up.
		pages.setCurrentItem(2);
		RecordsFixture.idle(500);
		findShownStart(pages).performClick();

		assertTrue(guide.isFinishing());
		assertEquals(MicroTransmitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The start button of the page the guide shows it on. */
	static View findShownStart(ViewPager pages) {
		// Every page's layout is expected to hold btn_start, since findViewById must not return
		// null here; the first visible one is returned, or null if none is shown.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View start = pages.getChildAt(i).findViewById(R.id.btn_start);
			if (start.getVisibility() == View.VISIBLE) {
				return start;
			}
		}
		return null;
	}

	@Test
	public void laterRunsGoStraightToTheMainScreen() {
		launch();
		// The second launch is expected to go straight to the main screen only after the main
		// screen has been opened once and run through its whole lifecycle.
		Robolectric.buildActivity(MicroTransmitActivity.class).setup().pause().stop().destroy();

		assertEquals(MicroTransmitActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void aNewVersionShowsTheGuideAgain() {
		SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(app);
		// Marks the app as run before, but under version name "0.9", which differs from the app's
		// own.
		spf.setValue("isFirstIn", false);
		spf.setValue("versionName", "0.9");

		assertEquals(WelComeActivity.class.getName(), launch().getComponent().getClassName());
		// Showing the guide once is enough: the next launch goes to the main screen even though
		// the guide screen was never built.
		assertEquals(MicroTransmitActivity.class.getName(), launch().getComponent().getClassName());
	}
}
