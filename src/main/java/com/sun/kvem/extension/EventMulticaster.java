package com.sun.kvem.extension;

import java.util.concurrent.CopyOnWriteArrayList;

/** Passes each emulator event on to every listener added, in the order they were added. */
public class EventMulticaster implements EmulatorListener {

    private final CopyOnWriteArrayList<EmulatorListener> listeners =
            new CopyOnWriteArrayList<EmulatorListener>();

    public void addEmulatorListener(EmulatorListener l) {
        listeners.add(l);
    }

    public void dispatchEvent(EmulatorEvent e) {
        for (EmulatorListener l : listeners) {
            l.emulatorStateChanged(e);
        }
    }

    public void emulatorStateChanged(EmulatorEvent e) {
        dispatchEvent(e);
    }
}
