/*
 * Edits a key as plain text in one field. That field is returned both as the UI and as the
 * component that setEnabled acts on.
 */
package com.sun.kvem.preferences;

import java.awt.Component;
import java.util.Properties;
import javax.swing.JComponent;
import javax.swing.JTextField;

/** A text field editing a key; the page shows its label. */
public class StringProperty extends EditableProperty {

    private final JTextField field;

    public StringProperty(Properties preferences, String title, String key) {
        this(preferences, title, key, new JTextField(20));
    }

    /**
     * Subclasses pass in a field set up their own way, such as a masked or filtered one.
     */
    protected StringProperty(Properties preferences, String title, String key,
            JTextField field) {
        super(preferences, title, key);
        this.field = field;
        // A missing key shows as empty text.
        field.setText(preferences.getProperty(key, ""));
    }

    public Component createUI() {
        return field;
    }

    public JComponent getComponent() {
        return field;
    }

    public String getValue() {
        return field.getText();
    }
}
