package com.sun.kvem;

/**
 * What the virtual machine calls on the emulator when it opens and closes its window system.
 */
public interface KVMDeviceInterface {

    void initializeWindowSystem();

    void finalizeWindowSystem();
}
