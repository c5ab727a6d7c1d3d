package com.sun.kvem;

/**
 * Decides when what is drawn on a screen's face reaches the device component. Regions are in
 * face pixels.
 */
public interface ScreenUpdatePolicy {

    void updateFace(int x, int y, int width, int height);

    void updateFace();
}
