package com.sun.kvem.extension;

/** What the extension modules are built with: the carrier of the emulator's events. */
public interface ExtensionModuleManager {

    EventMulticaster getEventMulticaster();
}
