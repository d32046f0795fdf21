package com.melrivex.accel.detector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A helper class to collect dt and provides some informative statistics
 * about the last 100 or fewer timestamps pushed to it.
 *
 */
public class DtCollector {
  private long lastTime;
  private static float NANO_SECS_IN_SECOND = 1000000000f;
  private float upperPercentile = 0.95f;

  private final List<Long> diffs = new ArrayList<Long>();
 
  private Memo memo = null;

  /**
   * Statistics kept after the collector has been frozen.
   */
  private class Memo {
    public int size;
    public float median;
    public float upperDt;
  }

  /**
   * A lastTime of 0 means there is no earlier timestamp, so the first call only records the time.
   * A real timestamp of 0 is treated the same way. Intervals are kept in nanoseconds.
   */
  public void newSensorTime(long nanosecs) {
    if (memo == null) {  // frozen, no updates please
      if (lastTime == 0) {
        lastTime = nanosecs;
      } else {
        long diff = nanosecs - lastTime;
        diffs.add(diff);
        lastTime = nanosecs;
      }
    }
  }

  /**
   *
   * Returns the current median dt. Will be non-zero if
   * newSensorTime has been called at least twice.
   */
  public float getMedianDt() {
    if (memo != null) {
      return memo.median;
    } else {
      // Sorting reorders diffs in place, so arrival order is not kept. An empty list gives 0. An
      // even count averages the middle pair: 10 ms and 20 ms give 0.015 s.
      Collections.sort(diffs);
      float medianOfDiffs = 0;
      if (diffs.size() != 0) {
        if (diffs.size() % 2 == 0) {
          medianOfDiffs = (diffs.get(diffs.size()/2 - 1) + diffs.get(diffs.size()/2))/2.0f;
        } else {
          medianOfDiffs = diffs.get((int) Math.floor(diffs.size()/2.0f));
        }
      }
      return medianOfDiffs/NANO_SECS_IN_SECOND;
    }
  }

  /**
   * This method sorts the diffs list and returns the dt found at the
   * upper percentile (0.95). Does not remove anything from diffs.
   *
   * @return dt in seconds (converted from nanoseconds)
   */
  public float getMaxDtAtUpperPercentile() {
    if (memo != null) { 
      return memo.upperDt;
    }

    if (diffs.size() < 1) {
      return 0f;
    }

    // sort and return
    Collections.sort(diffs);
    // 100 intervals give index 95, the 96th smallest; a single interval gives index 0.
    int index = (int) (upperPercentile*diffs.size());
    if (index < 0) { index = 0; }
    if (index >= diffs.size()) { index = diffs.size()-1; }

    float dt = diffs.get(index);
    return dt/NANO_SECS_IN_SECOND;
  }

  /**
   * Number of collected diffs, or the memoized count once frozen.
   */
  public int size() {
    return (memo != null) ? memo.size : diffs.size();
  }

  /**
   * Locks down this Collector: the current statistics are memoized and
   * later calls to newSensorTime are ignored.
   */
  public void freeze() {
    Memo newMemo = new Memo();

    // Statistics must be read before memo is set, because afterwards the getters return memo
    // values. Clearing diffs first would store zeros.
    newMemo.median = getMedianDt();
    newMemo.size = size();
    newMemo.upperDt = getMaxDtAtUpperPercentile();

    memo = newMemo;

    diffs.clear();
  }
}
