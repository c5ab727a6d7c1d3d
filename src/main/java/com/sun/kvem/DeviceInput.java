package com.sun.kvem;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * A part of the device skin that takes input, such as a button. Coordinates are skin
 * coordinates.
 */
public interface DeviceInput {

    /** True when the input took the event. */
    boolean accept(MouseEvent e, int x, int y);

    /** True when the input took the event. */
    boolean accept(KeyEvent e);

    boolean inActiveRegion(int x, int y);

    Cursor getActiveCursor();

    void paint(Graphics g);

    /**
     * Builds the inputs of a device from its properties: one Button per button key.
     */
    class Builder {

        /** The buttons of the main face: keys starting with "button_" or "button.". */
        public static DeviceInput[] createInputs(EMDevice device, Properties props) {
            return create(device, props, "button_", "button.");
        }

        /** The buttons used with the second screen: "external.button_" or "external.button.". */
        public static DeviceInput[] createExternalInputs(EMDevice device, Properties props) {
            return create(device, props, "external.button_", "external.button.");
        }

        /** In the order of the keys' names. */
        private static DeviceInput[] create(EMDevice device, Properties props, String prefix1,
                String prefix2) {
            List<String> keys = new ArrayList<String>();
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith(prefix1) || key.startsWith(prefix2)) {
                    keys.add(key);
                }
            }
            Collections.sort(keys);
            DeviceInput[] inputs = new DeviceInput[keys.size()];
            for (int i = 0; i < inputs.length; i++) {
                inputs[i] = new Button(device, keys.get(i), props);
            }
            return inputs;
        }
    }
}
