/*
 * Stand-in for the native VM's MMAPI bridge (com.sun.mmedia.MediaBridge). The stand-in VM plays
 * no video, so no video is ever paused.
 */
package com.sun.mmedia;

public class MediaBridge {

    public static boolean isVideoPaused() {
        return false;
    }
}
