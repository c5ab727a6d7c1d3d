package com.sun.kvem.extension;

import java.util.EventObject;

/**
 * A change of the emulator's state: 1 session start, 2 session end, 3 execution start,
 * 4 execution end, 5 MIDlet start, 6 MIDlet end.
 */
public class EmulatorEvent extends EventObject {

    private final int state;

    public EmulatorEvent(Object source, int state) {
        super(source);
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
