/*
 * Interim stand-in for com.sun.kvem.midp.MediaBridge, the emulator's own alert and vibration
 * bridge, while src/main/java/com/sun/kvem/midp/MediaBridge.java is still excluded from the build
 * (issue 7 brings it in). It holds only the call MIDP makes when the window system closes. Delete
 * this file when MediaBridge.java joins the build.
 */
package com.sun.kvem.midp;

public class MediaBridge {

    /** No alert was made here, so none is closed. */
    public static void cleanBridge() {
    }
}
