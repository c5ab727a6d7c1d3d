package com.sun.kvem.preferences;

import java.util.Properties;

/** A text field editing a user name. */
public class UserProperty extends StringProperty {

    public UserProperty(Properties preferences, String title, String key) {
        super(preferences, title, key);
    }
}
