/*
 * Edits one key with a group of radio buttons that allows a single selection. The saved value
 * picks a button at construction. getValue maps the selected button back to its value.
 */
package com.sun.kvem.preferences;

import java.util.Properties;
import java.awt.Component;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Radio buttons choosing one value of a key; button i shows labels[i] and stands for values[i].
 * A saved value that none stands for selects the first.
 */
public class RadioProperty extends EditableProperty {

    /**
     * Parallel to buttons: values must have at least as many entries as labels.
     */
    private final String[] values;
    private final JRadioButton[] buttons;

    public RadioProperty(Properties preferences, String title, String key, String[] labels,
            String[] values) {
        super(preferences, title, key);
        this.values = values;
        buttons = new JRadioButton[labels.length];
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = new JRadioButton(labels[i]);
            group.add(buttons[i]);
        }
        // A button is always selected from the start, so getValue has something to return.
        select(preferences.getProperty(key));
    }

    public Component createUI() {
        Box box = Box.createHorizontalBox();
        box.add(new JLabel(getLabelText()));
        for (int i = 0; i < buttons.length; i++) {
            box.add(buttons[i]);
        }
        box.add(Box.createHorizontalGlue());
        return box;
    }

    /**
     * The value at the selected button's index. Null only if nothing is selected; callers then
     * treat the editor as clean and do not save.
     */
    public String getValue() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                return values[i];
            }
        }
        return null;
    }

    private void select(String value) {
        // A missing key (null) or an unknown value gives -1, which becomes the first button.
        // Values {"on","off"} with saved "maybe" select "on".
        int i = java.util.Arrays.asList(values).indexOf(value);
        buttons[Math.max(i, 0)].setSelected(true);
    }
}
