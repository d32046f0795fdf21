package com.melrivex.accel.detector;

import android.hardware.SensorEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all bump detectors. Subclasses implement processEvent
 * to respond to new accelerometer data. Subclasses share a common set
 * of options inherited here.
 */
public abstract class BumpDetector {
  private final DtCollector dtCollector = new DtCollector();
  private float thresholdModifier;

  /**
   * Map of configurable options that can be adjusted by the user.
   * All options must be floats.
   */
  private final Map<String, Float> options = new HashMap<String, Float>();

  /**
   * A public Boolean which tracks whether the detector is enabled or not. 
   */
  public Boolean isEnabled= true;
  
  /**
   * Init to default options.
   */
  public BumpDetector() {
    setOption("dt_max", 1.0f);
    setOption("x_factor", 1.0f);
    setOption("y_factor", 1.0f);
    setOption("z_factor", 1.0f);
  }

  /**
   * Pass a new accelerometer event to the algorithm.
   *
   * @param event accelerometer event (a usual Android type)
   * @return true if the algorithm detected a bump, else false.
   */
  public boolean processEvent(SensorEvent event) {
    // only grab 100 timestamps for now
    if (dtCollector != null && dtCollector.size() < 100) {
      // 101 timestamps yield 100 intervals. After freeze, size() stays at 100, so this block does
      // not run again.
      dtCollector.newSensorTime(event.timestamp);  // event.timestamp is nanoseconds

      if (dtCollector.size() >= 100) {
        dtCollector.freeze(); /* Locks down any further calculations. */
      }
    }
    // The base detector always reports no bump; subclasses call this for the timing data and make
    // their own decision.
    return false;
  }

  /**
   * Sets an algorithm option to a value. Adds the option if it didn't exist before.
   *
   * @param value Must be a float.
   */
  public void setOption(String key, Float value) {
    options.put(key, value);
  }

  /**
   * Get an option by name.
   *
   * @throws NullPointerException if it does not exist.
   */
  public final float getOption(String key) {
    return options.get(key);
  }

  public float getAdjustedThreshold() {
    float result = getOption("threshold");
    // With thresholdModifier at its initial 0, this is the threshold option unchanged; a modifier
    // of 0.5 would turn 1.5 into 2.25.
    return (1+thresholdModifier)*result;
  }

  public float getAdaptiveDtMax() {
    float defaultDtMax = getOption("dt_max");

    // With no intervals, this returns the dt_max option (1 s). With fewer than 20, it returns 1.2
    // × the median with no 40 ms floor, so 0.01 s gives 0.012 s. From 20 on, it returns the
    // 95th-percentile interval, at least 0.04 s.
    if (dtCollector.size() == 0) {
      return defaultDtMax;
    } else if (dtCollector.size() < 20) {
      return 1.2f * dtCollector.getMedianDt();
    } else {
      return Math.max(dtCollector.getMaxDtAtUpperPercentile(), 0.04f);  // minimum 40ms
    }
  }
}
