/*
 * Drives BPBumpDetector.processEvent with Robolectric accelerometer events whose timestamps are
 * given in milliseconds and stored in nanoseconds. Steady gravity along z never counts and a
 * strong jolt counts once. A second jolt 100 or 200 ms after a counted one returns false, while
 * one 2000 ms later counts again.
 */
package com.melrivex.accel.detector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class BPBumpDetectorTest {
	/**
	 * SensorEvent timestamps are in nanoseconds: 12000 ms becomes 12,000,000,000.
	 */
	private static final long MS = 1000000L;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	private SensorEvent reading(long timeMs, float x, float y, float z) {
		return SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x, y, z }).setTimestamp(timeMs * MS).build();
	}

	/** Feeds steady gravity at 10 ms steps from startMs to endMs; true if any reading counted as a bump. */
	private boolean steady(BPBumpDetector detector, long startMs, long endMs) {
		boolean bump = false;
		// The end is excluded: 10000 to 12000 feeds 200 readings, at 10000, 10010, up to 11990.
		for (long t = startMs; t < endMs; t += 10) {
			bump |= detector.processEvent(reading(t, 0f, 0f, 9.8f));
		}
		return bump;
	}

	@Test
	public void steadyReadingsAreNoShakeButAJoltIsOneShakeWithinTheDebounce() {
		BPBumpDetector detector = new BPBumpDetector();
		assertFalse(steady(detector, 10000, 12000));

		assertTrue(detector.processEvent(reading(12000, 30f, -30f, 40f)));
		// a second jolt right after the first falls inside the one-second debounce
		steady(detector, 12010, 12100);
		assertFalse(detector.processEvent(reading(12100, 30f, -30f, 40f)));
		// after the debounce a jolt counts again
		steady(detector, 12110, 14000);
		// This jolt comes 2000 ms after the first counted one and points the other way; it still
		// counts.
		assertTrue(detector.processEvent(reading(14000, -30f, 30f, -40f)));
	}

	@Test
	public void twoJoltsAFifthOfASecondApartAcrossAHalfSecondAreOneShake() {
		BPBumpDetector detector = new BPBumpDetector();
		steady(detector, 10000, 12400);
		assertTrue(detector.processEvent(reading(12400, 30f, -30f, 40f)));
		steady(detector, 12410, 12600);
		assertFalse(detector.processEvent(reading(12600, 30f, -30f, 40f)));
	}
}
