package com.sun.kvem.preferences;

import java.util.Properties;

/** A text field editing a host name. */
public class HostProperty extends StringProperty {

    public HostProperty(Properties preferences, String title, String key) {
        super(preferences, title, key);
    }

    /** colonLabel as in useColonLabel. */
    public HostProperty(Properties preferences, String title, String key, boolean colonLabel) {
        this(preferences, title, key);
        useColonLabel(colonLabel);
    }
}
