package com.melrivex.accel.detector;

import java.util.List;

/**
 * Bandpass-based bump detector
 */
public class BPBumpDetector extends SampleWindowBumpDetector {
  float bandwidth;             // normalized frequency bandwidth
  float centerFrequency;       // normalized center frequency
  float poleRadius;            // radius of bandpass pole positions
  float gainNorm;              // forces unity gain

  float feedforwardCoeff0;
  float feedforwardCoeff1;
  float feedforwardCoeff2;

  float bandpassCoeff1;
  float bandpassCoeff2;
  
  float xFilteredPrev1;
  float xFilteredPrev2;
  float yFilteredPrev1;
  float yFilteredPrev2;
  float zFilteredPrev1;
  float zFilteredPrev2;

  float xFiltered;   // current filter output
  float yFiltered;
  float zFiltered;
  
  /*
   * Constructor: init some parameters
   */
  public BPBumpDetector() {
    // These defaults are set after the base constructors have run, so threshold 1.5 here replaces
    // the 1.0 set by SampleWindowBumpDetector.
    setOption("f_low", 20.0f);
    setOption("f_high", 50.0f);
    setOption("threshold", 1.5f);
    setOption("fs", 100.0f);  // sample rate
    
    // Coefficients are computed once, from the options present at construction. Later setOption
    // calls for f_low, f_high or fs do not change the filter. With the defaults, bandwidth is
    // 30/100 = 0.3, the center is 35/100 = 0.35 and the pole radius is 1 - 0.9 = 0.1.
    bandwidth = (getOption("f_high") - getOption("f_low"))/getOption("fs");
    centerFrequency = ((getOption("f_high") + getOption("f_low"))/2.0f)/getOption("fs");
    poleRadius = 1.0f - 3.0f*bandwidth;

    // make it a unity-gain filter
    gainNorm = (float) ((1.0 - 2.0f*poleRadius*Math.cos(2.0*Math.PI*centerFrequency) + poleRadius*poleRadius)
                /(2.0 - 2.0*Math.cos(2.0*Math.PI*centerFrequency)));

    // precalculate these
    feedforwardCoeff0 = 1.0f - gainNorm;
    // With the defaults, cos(0.7π) ≈ -0.588 and gainNorm ≈ 0.355. That gives feedforward
    // coefficients of about 0.645, -0.300 and -0.345.
    feedforwardCoeff1 = (float) (2.0f*(gainNorm - poleRadius)*Math.cos(2.0*Math.PI*centerFrequency));
    feedforwardCoeff2 = poleRadius*poleRadius - gainNorm;

    // With the defaults, the feedback terms are about -0.118 and -0.01.
    bandpassCoeff1 = (float) (2.0f*poleRadius*Math.cos(2.0*Math.PI*centerFrequency));
    bandpassCoeff2 = -poleRadius*poleRadius;
  }
  
  /**
   * Method to take in a sample window and return a bump decision. This method
   * does not debounce on its own, so consecutive detections may occur. See processEvent
   * for debouncing.
   * 
   * @param window List of of new Samples in the window, most recent samples last.
   * @return true if a bump is detected in the specified window, false otherwise
   */
  @Override
  protected boolean processWindow(List<Sample> window) {
    // Filter state lives in fields, so each call advances the filter by one step. Calling this
    // twice on the same window advances it twice. The last three window entries act as x[n],
    // x[n-1] and x[n-2]. Windows shorter than three return without touching that state.
    boolean bumpDetected = false;
    float bp_score;
    
    if (window.size() < 3) {
      // can't handle an order 2 filter without at least 3 samples
      return false;
    }

    // get latest sample and a couple of previous ones
    int length = window.size();
    Sample latestSample   = window.get(length - 1);
    Sample previousSample1 = window.get(length - 2);
    Sample previousSample2 = window.get(length - 3);
    
    // calculate filter outputs: y[n] = b[0]*x[n] + b[1]*x[n-1] + b[2]*x[n-2] + a[1]*y[n-1] + a[2]*y[n-2]
    xFiltered = feedforwardCoeff0*getOption("x_factor")*latestSample.values[0] + 
                feedforwardCoeff1*getOption("x_factor")*previousSample1.values[0] +
                feedforwardCoeff2*getOption("x_factor")*previousSample2.values[0] +
                bandpassCoeff1*xFilteredPrev1 +
                bandpassCoeff2*xFilteredPrev2;
    yFiltered = feedforwardCoeff0*getOption("y_factor")*latestSample.values[1] + 
                feedforwardCoeff1*getOption("y_factor")*previousSample1.values[1] +
                feedforwardCoeff2*getOption("y_factor")*previousSample2.values[1] +
                bandpassCoeff1*yFilteredPrev1 +
                bandpassCoeff2*yFilteredPrev2;
    zFiltered = feedforwardCoeff0*getOption("z_factor")*latestSample.values[2] + 
                feedforwardCoeff1*getOption("z_factor")*previousSample1.values[2] +
                feedforwardCoeff2*getOption("z_factor")*previousSample2.values[2] +
                bandpassCoeff1*zFilteredPrev1 +
                bandpassCoeff2*zFilteredPrev2;

    // save some results for next time
    xFilteredPrev2 = xFilteredPrev1;
    // Prev2 must take the old Prev1 before this line overwrites it; otherwise y[n-1] is lost.
    xFilteredPrev1 = xFiltered;
    yFilteredPrev2 = yFilteredPrev1;
    yFilteredPrev1 = yFiltered;
    zFilteredPrev2 = zFilteredPrev1;
    zFilteredPrev1 = zFiltered;

    // calculate score and compare
    bp_score = Math.abs(xFiltered) + Math.abs(yFiltered) + Math.abs(zFiltered);
    // Inputs are in G (see Sample), so the score is a sum of absolute G values. With
    // thresholdModifier at 0, the limit is 1.5.
    if (bp_score > getAdjustedThreshold()) {
      bumpDetected = true; 
    }

    return bumpDetected;
  } 
}
