/*
 * Stand-in for the native VM's bridge (com.sun.kvem.KVMBridge). It keeps the device interface the
 * emulator hands it and is the VM's one event sink: every event is printed as
 * "VM event: <type> <a> <b> <c>" and kept in a queue.
 */
package com.sun.kvem;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class KVMBridge {

    private static final KVMBridge bridge = new KVMBridge();

    private final BlockingQueue<int[]> events = new LinkedBlockingQueue<int[]>();

    private KVMDeviceInterface deviceInterface;

    public static KVMBridge getBridge() {
        return bridge;
    }

    public void setKVMDeviceInterface(KVMDeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }

    public KVMDeviceInterface getKVMDeviceInterface() {
        return deviceInterface;
    }

    /** Takes an event {type, a, b, c} into the VM. */
    public void queueEvent(int[] event) {
        System.out.println("VM event: " + event[0] + " " + event[1] + " " + event[2] + " "
                + event[3]);
        events.add(event);
    }
}
