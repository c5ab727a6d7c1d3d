package com.sun.kvem;

/**
 * Holds the keyboard handler of the current device: an instance of the class the device property
 * <code>keyboard.handler</code> names, made on first use.
 */
public class KeyboardManager {

    /** The device property naming the handler class. */
    public static final String HANDLER_PROPERTY = "keyboard.handler";

    private static final String DEFAULT_HANDLER = "com.sun.kvem.midp.LG260QwertyKeyboardHandler";

    private static final KeyboardManager instance = new KeyboardManager();

    private KeyboardHandler handler;

    public static KeyboardManager getInstance() {
        return instance;
    }

    public synchronized KeyboardHandler getKeyboardHandler() {
        if (handler == null) {
            String name = Device.getProperty(HANDLER_PROPERTY, DEFAULT_HANDLER);
            try {
                handler = (KeyboardHandler) Class.forName(name).getDeclaredConstructor()
                        .newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create the keyboard handler " + name, e);
            }
        }
        return handler;
    }
}
