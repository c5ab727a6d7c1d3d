package com.sun.kvem.midp;

import com.sun.kvem.KeyboardHandler;

/**
 * A keyboard handler for MIDP: besides the keys, the codes and actions MIDP names.
 */
public interface MIDPKeyboardHandler extends KeyboardHandler {

    /** The class the virtual machine uses for text input. */
    String getInputMethodHandlerClassName();

    int getKeyCodeForGameAction(int gameAction);

    int getGameActionForKeyCode(int keyCode);

    int getSystemKeyForKeyCode(int keyCode);

    int getHandlerCodeForMIDPCode(int midpCode);

    int getMIDPCodeForHandlerCode(int code);

    /** Sends the release of the END key. */
    void injectEndEvent();

    int getExternalActionForKeyCode(int keyCode);
}
