/*
 * Stand-in for the native VM's event bridge (com.sun.kvem.midp.EventBridge): an injected event
 * goes to the VM stand-in's event sink, KVMBridge.queueEvent.
 */
package com.sun.kvem.midp;

import com.sun.kvem.KVMBridge;

public class EventBridge {

    public static void injectEvent(int type, int a, int b, int c) {
        KVMBridge.getBridge().queueEvent(new int[] {type, a, b, c});
    }
}
