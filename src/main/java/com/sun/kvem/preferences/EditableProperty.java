package com.sun.kvem.preferences;

import java.awt.Component;
import java.util.Properties;
import javax.swing.JComponent;

/**
 * An editor of one key of the user's preferences. The editing widget shows the saved value;
 * <code>updatePreferences</code> writes what it shows back under the key.
 */
public abstract class EditableProperty {

    private final Properties preferences;
    private final String title;
    private final String key;
    private boolean colonLabel = true;

    public EditableProperty(Properties preferences, String title, String key) {
        this.preferences = preferences;
        this.title = title;
        this.key = key;
    }

    /** The component that shows the editor on a page. */
    public abstract Component createUI();

    /** What the editor shows now. */
    public abstract String getValue();

    /** The editing widget, or null for an editor without a single one. */
    public JComponent getComponent() {
        return null;
    }

    protected Properties getPreferences() {
        return preferences;
    }

    /** Whether the title an editor shows beside its widget ends with ':'. */
    public void useColonLabel(boolean colon) {
        colonLabel = colon;
    }

    /** The title as shown beside the widget; empty for an empty title. */
    protected String getLabelText() {
        return colonLabel && title.length() > 0 ? title + ":" : title;
    }

    public void setEnabled(boolean enabled) {
        JComponent c = getComponent();
        if (c != null) {
            c.setEnabled(enabled);
        }
    }

    /** Whether the editor shows another value than the one saved, or the key is missing. */
    public boolean isDirty() {
        String value = getValue();
        return value != null && !value.equals(preferences.getProperty(key));
    }

    public boolean updatePreferences() {
        String value = getValue();
        if (value == null) {
            return false;
        }
        preferences.setProperty(key, value);
        return true;
    }
}
