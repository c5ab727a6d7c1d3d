package com.sun.kvem.preferences;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.Properties;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** A combo box choosing one of a list of values for a key; an empty title shows no label. */
public class ChoiceProperty extends EditableProperty {

    private final JComboBox<String> combo = new JComboBox<String>();

    public ChoiceProperty(Properties preferences, String title, String key, String[] items) {
        super(preferences, title, key);
        updateItems(items);
        select(preferences.getProperty(key));
    }

    public Component createUI() {
        if (getLabelText().length() == 0) {
            return combo;
        }
        Box box = Box.createHorizontalBox();
        box.add(new JLabel(getLabelText()));
        box.add(combo);
        return box;
    }

    public JComponent getComponent() {
        return combo;
    }

    public String getValue() {
        return (String) combo.getSelectedItem();
    }

    /** Selects the value when it is one of the items. */
    private void select(String value) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).equals(value)) {
                combo.setSelectedIndex(i);
            }
        }
    }

    /** Replaces the items; the selection stays if it is one of them, else the first is taken. */
    public void updateItems(String[] items) {
        String selected = getValue();
        combo.removeAllItems();
        for (String item : items) {
            combo.addItem(item);
        }
        select(selected);
    }

    public void addItemListener(ItemListener l) {
        combo.addItemListener(l);
    }
}
