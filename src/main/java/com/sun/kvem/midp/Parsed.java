/*
 * Callbacks for a view with a slider and stop, pause and play buttons; the constants are type
 * codes passed to setParsedValues.
 */
package com.sun.kvem.midp;

public interface Parsed {
    public final static int ACCEL = 10;
    public final static int BATTERY = 11;
    public final static int NETWORK = 12;
    public final static int CHARGER = 13;
    public final static int COMPASS = 14;

    public void updateSlider(float value);
    public void enableSlider(boolean enable);
    public void updateButtons(boolean canStop, boolean canPause, boolean canPlay);
    public void setParsedValues(int type,  double...values);
}
