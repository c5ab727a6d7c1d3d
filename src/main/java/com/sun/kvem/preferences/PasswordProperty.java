package com.sun.kvem.preferences;

import java.util.Properties;
import javax.swing.JPasswordField;

/** A masked field editing a password, saved as typed. */
public class PasswordProperty extends StringProperty {

    public PasswordProperty(Properties preferences, String title, String key) {
        super(preferences, title, key, new JPasswordField(20));
    }
}
