package com.melrivex.accel.detector;

import android.hardware.SensorEvent;

//contains a three point acceleration sample and a sample time in seconds.
public class Sample {
  public float[] values;
  public double timestamp;

  public Sample(SensorEvent event) {

    // Convert the accelerometer values from m/s^2 to Gs (9.80665 m/s^2 = 1G = standard gravitational acceleration)
    // Values are interpreted as if Earth's gravity = 1 G.
    this.values = new float[] {event.values[0]/9.80665f, event.values[1]/9.80665f, event.values[2]/9.80665f};
    
    // compute the time in seconds
    this.timestamp = event.timestamp/1000000000.0;
  }
}
