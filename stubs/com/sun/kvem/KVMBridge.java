/*
 * Stand-in for the native VM's bridge (com.sun.kvem.KVMBridge). It keeps the device interface the
 * emulator hands it and is the VM's one event sink: every event is printed as
 * "VM event: <type> <a> <b> <c>" and kept in a queue. runKVM behaves like a VM that runs no
 * MIDlet: it opens the window system, tells the vendor side the VM is up, and takes events until
 * the quit event or stopKVM. In the JAM modes that show no window (list, storageNames, remove) it
 * has no installed suites to work on and ends at once.
 */
package com.sun.kvem;

import com.sun.kvem.externalevents.SprintBridge;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class KVMBridge {

    private static final KVMBridge bridge = new KVMBridge();

    /** Put in the queue by stopKVM; not an event of the VM. */
    private static final int[] STOP = new int[0];

    private final BlockingQueue<int[]> events = new LinkedBlockingQueue<int[]>();

    private final Object limeLock = new Object();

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

    /** The monitor the emulator holds while it builds the window the VM calls back into. */
    public Object getLimeLock() {
        return limeLock;
    }

    /** Takes an event {type, a, b, c} into the VM. */
    public void queueEvent(int[] event) {
        System.out.println("VM event: " + event[0] + " " + event[1] + " " + event[2] + " "
                + event[3]);
        events.add(event);
    }

    /** Runs until the quit event {11, 3, 0, 0} or stopKVM; returns the VM's exit code, 0. */
    public int runKVM(String executable, String[] argv) {
        System.out.println("VM argv: " + String.join(" ", argv));
        String jamMode = Device.getProperty("jammode", "");
        if (jamMode.equals("list") || jamMode.equals("storageNames") || jamMode.equals("remove")) {
            return 0;
        }
        Screen.getInstance().setVisible(true);
        SprintBridge.notifyVmIsUp();
        try {
            for (int[] event = events.take(); event != STOP; event = events.take()) {
                if (event[0] == 11 && event[1] == 3) {
                    break;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Screen.getInstance().setVisible(false);
        return 0;
    }

    public void stopKVM() {
        events.add(STOP);
    }
}
