package com.sun.kvem.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The toolkit's strings, from the bundle <code>com/sun/kvem/util/resources.properties</code>. */
public class ToolkitResources {

    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("com.sun.kvem.util.resources");

    /** The text for a key; a missing key answers the key itself. */
    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
