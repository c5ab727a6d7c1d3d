/*
 * Stand-in for the native VM's device bridge (com.sun.kvem.midp.DeviceBridge). The stand-in VM
 * opens no device resources, so there is nothing to release when the window system closes.
 */
package com.sun.kvem.midp;

public class DeviceBridge {

    public static void cleanBridge() {
    }
}
