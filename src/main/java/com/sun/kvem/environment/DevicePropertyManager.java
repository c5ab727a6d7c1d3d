package com.sun.kvem.environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * Resolves the resource names in a device's properties against the device's folder,
 * <code>devices/&lt;kvem.device.name&gt;/</code> under the toolkit. Absolute paths stay as they
 * are.
 */
public class DevicePropertyManager {

    public static File getResourceFile(Properties props, String path) {
        File file = new File(path);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(ToolkitDirs.DEVICES + props.getProperty("kvem.device.name", ""), path);
    }

    /** The resource's URL, or null when the name is null. */
    public static URL getResource(Properties props, String resourceId) {
        if (resourceId == null) {
            return null;
        }
        try {
            return getResourceFile(props, resourceId).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static Properties getPropertiesResource(Properties props, String path)
            throws IOException {
        Properties result = new Properties();
        try (InputStream in = new FileInputStream(getResourceFile(props, path))) {
            result.load(in);
        }
        return result;
    }
}
