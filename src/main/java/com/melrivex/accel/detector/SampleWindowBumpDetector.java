package com.melrivex.accel.detector;

import android.hardware.SensorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all bump algorithms that share a few things in common:
 * - bump debouncing (threshold + duration)
 * - collects a window of samples to be analyzed
 * - bases window duration on the sensor sample interval
 *   (determined by BumpDetector)
 */
public abstract class SampleWindowBumpDetector extends BumpDetector {
  public boolean didExplicitlySetWindowDuration = false;
  protected long sampleNumber;

  protected List<Sample> samples = new ArrayList<Sample>();
  protected double lastBumpTime;

  /**
   * Has a default window size.
   */
  public SampleWindowBumpDetector() {
    setOption("window_duration", 0.04f);  // 40ms default window size
    setOption("threshold", 1.0f);
    
    // Duration to ignore after a bump.
    setOption("debounce_duration", 1.0f);
    lastBumpTime = 0;

    // The setOption override marked the default window_duration above as explicit. This line
    // resets the flag so only later calls count.
    didExplicitlySetWindowDuration = false;
  }

  /**
   * Overrides setOption to ensure derived classes use explicitly set window_duration
   * rather than a programmatically computed one.
   */
  @Override
  public void setOption(String key, Float value) {
    super.setOption(key, value);

    if (key.equals("window_duration")) {
      didExplicitlySetWindowDuration = true;
    }
  }
  
  /**
   * This method is designed to retrieve a subwindow of samples that's at least
   * windowDuration seconds long, and at least minWindowSize long. If there aren't
   * enough samples, this method will return as large a window as possible within
   * the constraints.
   * 
   * This is an abstract class for bump-based methods, so subclasses are expected to have 
   * their own ways to set the window size. The most general of which is
   * superWindowDuration().
   * 
   * @param samples A sequence of samples in a list from least recent to most recent.
   * @param windowDuration A float in seconds indicating the minimum duration of the window.
   * @param minWindowSize A minimum number of samples you wish returned.
   * @return A window (list) of at least minWindowSize samples and at least windowDuration seconds long.
   */
  protected List<Sample> getWindow(List<Sample> samples, float windowDuration, int minWindowSize) {
    // get the latest sample time
    Sample lastSample = samples.get(samples.size()-1);

    // time range to fetch
    double timeTo = lastSample.timestamp;
    // samples must not be empty.
    double timeFrom = timeTo - windowDuration;
    
    // walk back from the end of the list until we both meet minWindowSize and get outside of windowDuration
    int window_tail = samples.size() - 1;
    int i = window_tail;  // this index will point at the first element of the window
    for ( ; i > 0; i-- ) {
      // The loop stops at the first index that is at or before timeFrom and also gives at least
      // minWindowSize samples. If no index qualifies, it ends at 0 and the whole list is returned.
      if ((samples.get(i).timestamp <= timeFrom) && (window_tail + 1 - i) >= minWindowSize) {
        break;
      }        
    }
    // This is a view over samples. It becomes invalid once samples changes size, so it must not be
    // kept past the current event.
    return samples.subList(i, window_tail+1);
  }

  /**
   * Take in a new sample, add it to the state, return whether or not it is a bump.
   * This method will debounce on its own.
   * 
   * @param event accelerometer event with values x, y, z in m/s^2 and a timestamp.
   * @return true if a sample was processed within the window duration and it's a bump.
   */
  @Override
  public boolean processEvent(SensorEvent event) {
    super.processEvent(event);  // do superclass stuff too

    samples.add(new Sample(event));
    // At most 100 samples are kept; the oldest is dropped first.
    if (samples.size() > 100) {
      samples.remove(0);
    }

    // pass in a window as determined by the sample rate
    List<Sample> window = getWindow(samples, superWindowDuration(), 5);

    sampleNumber += 1;
    // This runs on every event, even inside the debounce period, so filter state keeps advancing
    // while bumps are suppressed.
    boolean bumpDetected = processWindow(window);

    // compare against lastBumpTime, recall sample timestamps are seconds
    Sample lastSample = samples.get(samples.size()-1);
    double currentTime  = lastSample.timestamp;

    // lastBumpTime starts at 0. With a debounce of 1, a bump at 10 s followed by another at 10.9 s
    // is rejected, while one at 11 s is accepted. A rejected bump does not move lastBumpTime.
    if (bumpDetected) { 
      // calculate debounce duration
      float debounce = Math.max(getOption("debounce_duration"), computedWindowDuration());
     
      // if this window is earlier than the last+debounce
      if ((currentTime - lastBumpTime) < debounce) {
        bumpDetected = false;  // reject it as within the debounce duration
      } else {
        lastBumpTime = currentTime;
        bumpDetected = true;
      }
    } 

    return bumpDetected;
  }

  /**
   * - If initialized with an explicitly set window_duration, this 
   * function will return that explicitly set value.
   * - Otherwise, this computes the window duration as 2x the maximum
   * allowed dt. 
   */
  public float computedWindowDuration() {  
    // Without an explicit value, no intervals give dt_max 1 s and so a 2 s window. At a steady 10
    // ms rate, the 0.04 s floor in getAdaptiveDtMax gives 0.08 s.
    return (didExplicitlySetWindowDuration) ?
      getOption("window_duration") :
      Math.max(2*getAdaptiveDtMax(), .04f);
  }

  /**
   * For now, all subclasses have the same thing.
   * @return current algorithmic window duration.
   */
  protected float superWindowDuration() {
    return computedWindowDuration();
  }

  /**
   * Overrides this method to calculate the window or return a result.
   * @param window List of of new Sample objects in the window, most recent samples at end of list. 
   * You can inspect the window's size using window.size().
   * @return true if a bump is detected in this window, false otherwise
   */
  protected abstract boolean processWindow(List<Sample> window); 
}
