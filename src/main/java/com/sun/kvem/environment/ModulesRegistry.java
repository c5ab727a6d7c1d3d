package com.sun.kvem.environment;

/**
 * The toolkit modules running in this JVM beside the emulator. The emulator waits for them before
 * its run ends; it starts none itself, so with nothing registered there is nothing to wait for.
 */
public class ModulesRegistry {

    public static void waitForExit() {
    }
}
