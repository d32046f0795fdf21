package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.ui.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Scratch try (to be removed). */
@RunWith(RobolectricTestRunner.class)
public class Area1Try {

	static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

	static void dump(String title, Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		System.out.println("== " + title + "\n" + sb + "   toast: " + ShadowToast.getTextOfLatestToast());
	}

	static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append("   ").append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	@Test
	public void settings() throws Exception {
		Activity main = Robolectric.buildActivity(MicroTransmitActivity.class).setup().get();
		idle(1000);
		main.findViewById(R.id.microtransmit_right_icon).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("next: " + next);
		Activity set = Robolectric.buildActivity(BaseSettingsActivity.class, next).setup().get();
		idle(3000);
		dump("settings", set);
		SwitchButton ring = set.findViewById(R.id.base_settings_ringtone_ck);
		SwitchButton vib = set.findViewById(R.id.base_settings_vibrator_ck);
		System.out.println("ring checked " + ring.isChecked() + " vib checked " + vib.isChecked());
		ring.performClick();
		vib.performClick();
		System.out.println("after click ring checked " + ring.isChecked() + " vib checked " + vib.isChecked());
		System.out.println("prefs " + PreferenceManager.getDefaultSharedPreferences(set).getAll());
		dump("settings after", set);
	}
}
