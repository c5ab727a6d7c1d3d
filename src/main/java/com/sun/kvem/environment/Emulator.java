package com.sun.kvem.environment;

import java.util.Properties;

/** An emulator that runs a device with the given properties and VM arguments. */
public interface Emulator {

    /** Runs until the emulator is closed and returns the virtual machine's return code. */
    int run(Properties p, String[] argv);
}
