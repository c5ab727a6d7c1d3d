/*
 * Stand-in for the native VM's text manager (com.sun.kvem.midp.TextManager): the one instance the
 * emulator makes early when the window system opens.
 */
package com.sun.kvem.midp;

public class TextManager {

    private static final TextManager instance = new TextManager();

    public static TextManager getInstance() {
        return instance;
    }
}
