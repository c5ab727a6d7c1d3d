/*
 * Hands every module built with it the same multicaster, created with the manager.
 */
package com.sun.kvem.extension;

public class DefaultExtensionManager implements ExtensionModuleManager {

    private final EventMulticaster multicaster = new EventMulticaster();

    public EventMulticaster getEventMulticaster() {
        return multicaster;
    }
}
