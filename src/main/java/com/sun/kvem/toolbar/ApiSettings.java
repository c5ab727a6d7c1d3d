package com.sun.kvem.toolbar;

import com.sun.kvem.environment.ToolkitDirs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/** The optional APIs of the toolkit: the jar files in its api folder. */
public class ApiSettings {

    private static final ApiSettings instance = new ApiSettings();

    public static ApiSettings getInstance() {
        return instance;
    }

    /** The names of the API jars, e.g. "jsr234.jar jsr75.jar", separated by spaces. */
    public String getAPIs() {
        String[] jars = new File(ToolkitDirs.API).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".jar");
            }
        });
        if (jars == null) {
            return "";
        }
        Arrays.sort(jars);
        return String.join(" ", jars);
    }
}
