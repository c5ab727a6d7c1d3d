package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A check box editing a "true" / "false" key. Each of its disable dependents is enabled when the
 * box is added, toggled or enabled while it is checked and enabled, and disabled otherwise.
 */
public class BooleanProperty extends EditableProperty {

    private final JCheckBox box;
    private final List<Object> dependents = new ArrayList<Object>();

    public BooleanProperty(Properties preferences, String title, String key) {
        super(preferences, title, key);
        box = new JCheckBox(title, Boolean.valueOf(preferences.getProperty(key)).booleanValue());
        box.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                for (Object d : dependents) {
                    update(d);
                }
            }
        });
    }

    public Component createUI() {
        return box;
    }

    public JComponent getComponent() {
        return box;
    }

    public boolean getBoolean() {
        return box.isSelected();
    }

    public String getValue() {
        return String.valueOf(box.isSelected());
    }

    /** Called on each click, once the box shows its new state. */
    public void addActionListener(ActionListener l) {
        box.addActionListener(l);
    }

    public void addDisableDependent(EditableProperty dependent) {
        dependents.add(dependent);
        update(dependent);
    }

    public void addDisableDependent(Component dependent) {
        dependents.add(dependent);
        update(dependent);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Object d : dependents) {
            update(d);
        }
    }

    private void update(Object dependent) {
        boolean on = box.isSelected() && box.isEnabled();
        if (dependent instanceof EditableProperty) {
            ((EditableProperty) dependent).setEnabled(on);
        } else {
            ((Component) dependent).setEnabled(on);
        }
    }
}
