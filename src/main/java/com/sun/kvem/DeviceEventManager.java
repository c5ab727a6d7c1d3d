package com.sun.kvem;

import com.sun.kvem.midp.PopupChoiceGroupManager;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Takes the device's input to the virtual machine. The event dispatcher hands key presses,
 * repeats, releases and typed keys to the keyboard handler, which turns them into events that
 * reach the virtual machine through queueEvent. A popup choice group that is shown is offered
 * each key first; only a key it does not take goes on to the keyboard handler.
 */
public class DeviceEventManager {

    /** The key code of a key that comes from the PC keyboard rather than from a skin button. */
    public static final int NO_BUTTON = -32768;

    private static final DeviceEventManager instance = new DeviceEventManager();

    private final DeviceEventListener dispatcher = new DeviceEventListener.Adapter() {
        public void keyPressed(int keycode, InputEvent event) {
            int code = handlerCode(keycode, event);
            if (!PopupChoiceGroupManager.getPopupHandler().keyPressed(code, event)) {
                handler().keyPressed(code, event);
            }
        }

        public void keyRepeated(int keycode, InputEvent event) {
            int code = handlerCode(keycode, event);
            if (!PopupChoiceGroupManager.getPopupHandler().keyRepeated(code, event)) {
                handler().keyRepeated(code, event);
            }
        }

        public void keyReleased(int keycode, InputEvent event) {
            int code = handlerCode(keycode, event);
            if (!PopupChoiceGroupManager.getPopupHandler().keyReleased(code, event)) {
                handler().keyReleased(code, event);
            }
        }

        public void keyTyped(char keychar, InputEvent event) {
            if (!PopupChoiceGroupManager.getPopupHandler().keyTyped(keychar, event)) {
                handler().keyTyped(keychar, event);
            }
        }
    };

    public static DeviceEventManager getInstance() {
        return instance;
    }

    public DeviceEventListener getEventDispatcher() {
        return dispatcher;
    }

    /** Hands an event {type, a, b, c} to the virtual machine. */
    public void queueEvent(int[] event) {
        KVMBridge.getBridge().queueEvent(event);
    }

    private static KeyboardHandler handler() {
        return KeyboardManager.getInstance().getKeyboardHandler();
    }

    /**
     * A skin button's code is the handler's already. A PC key is the handler key of the same name
     * as the key's <code>VK_</code> name without its prefix, e.g. A, UP, F1 or BACK_SPACE, else
     * the handler key named by the key's character, e.g. . for PERIOD.
     */
    private static int handlerCode(int keycode, InputEvent event) {
        if (keycode != NO_BUTTON || !(event instanceof KeyEvent)) {
            return keycode;
        }
        KeyEvent key = (KeyEvent) event;
        String name = KeyCode.getName(key.getKeyCode());
        int code = name == null ? -1 : handler().getKeyCode(name.substring("VK_".length()));
        return code >= 0 ? code : handler().getKeyCode(String.valueOf(key.getKeyChar()));
    }
}
