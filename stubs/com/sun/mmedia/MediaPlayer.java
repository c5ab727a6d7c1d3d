/*
 * Stand-in for the native VM's MMAPI player (com.sun.mmedia.MediaPlayer): what the screen asks of
 * a video player it draws.
 */
package com.sun.mmedia;

import java.awt.Rectangle;

public interface MediaPlayer {

    boolean isVisible();

    boolean isFullScreenMode();

    Rectangle getMovieBounds();

    /** Relative to the movie bounds; null when the movie is not clipped. */
    Rectangle getClippingArea();
}
