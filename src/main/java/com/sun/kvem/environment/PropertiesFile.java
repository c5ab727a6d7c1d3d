/*
 * Reads a descriptor file as UTF-8 at construction and keeps its attributes in one table, which
 * getProperty then reads from.
 */
package com.sun.kvem.environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** A MIDlet descriptor (JAD): one <code>Name: value</code> attribute a line. */
public class PropertiesFile {

    private final Properties attributes = new Properties();

    public PropertiesFile(File file) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                int colon = line.indexOf(':');
                // A line with no colon, or with one only at index 0, is skipped. The value keeps
                // any later colons, so "Name: a:b" gives "a:b". A repeated name keeps its last
                // value.
                if (colon > 0) {
                    attributes.setProperty(line.substring(0, colon).trim(),
                            line.substring(colon + 1).trim());
                }
            }
        }
    }

    public String getProperty(String key) {
        return attributes.getProperty(key);
    }
}
