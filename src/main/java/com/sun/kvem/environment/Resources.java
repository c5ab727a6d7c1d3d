/*
 * Loads the toolkit settings file into one shared instance on the first getResources call. If the
 * file is missing or unreadable, that instance keeps an empty table, so every lookup returns null
 * or its default.
 */
package com.sun.kvem.environment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The toolkit settings, read once from <code>lib/emulator.properties</code> under the toolkit
 * folder.
 */
public class Resources {

    private static Resources resources;

    private final Properties properties = new Properties();

    private Resources() {
        try (InputStream in = new FileInputStream(ToolkitDirs.LIB + "emulator.properties")) {
            properties.load(in);
        } catch (IOException e) {
            Debug.warning("No toolkit settings: " + e.getMessage());
        }
    }

    public static synchronized Resources getResources() {
        // Made only once, so the file is read once per run.
        if (resources == null) {
            resources = new Resources();
        }
        return resources;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // The value is trimmed and then parsed, so " TRUE " gives true, and any other text, such
        // as "yes", gives false.
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }
}
