package com.sun.kvem.extension;

import java.util.EventListener;

/** Receives the emulator's state events. */
public interface EmulatorListener extends EventListener {

    void emulatorStateChanged(EmulatorEvent e);
}
