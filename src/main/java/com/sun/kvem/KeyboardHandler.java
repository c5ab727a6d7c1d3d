package com.sun.kvem;

import java.awt.event.InputEvent;

/**
 * Maps the device's keys to the events the virtual machine gets. A key is known by its name and
 * by its handler code. The key methods answer whether the handler took the key.
 */
public interface KeyboardHandler {

    boolean keyPressed(int code, InputEvent event);

    boolean keyRepeated(int code, InputEvent event);

    boolean keyReleased(int code, InputEvent event);

    boolean keyTyped(char ch, InputEvent event);

    String[] getKeyNames();

    /** Negative for a name the handler does not know. */
    int getKeyCode(String name);

    String getKeyName(int code);
}
