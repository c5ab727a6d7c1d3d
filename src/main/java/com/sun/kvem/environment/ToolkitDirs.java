package com.sun.kvem.environment;

import java.io.File;

/**
 * The folders of the toolkit installation. The root is the system property
 * <code>kvem.home</code>, else the folder <code>toolkit</code> in the working directory. Every
 * field ends with the file separator.
 */
public class ToolkitDirs {

    private static final String HOME = dir(new File(System.getProperty("kvem.home", "toolkit"))
            .getAbsolutePath());
    public static final String LIB = dir(HOME + "lib");
    public static final String API = dir(LIB + "api");
    public static final String DEVICES = dir(HOME + "devices");
    public static final String APPDB = dir(HOME + "appdb");
    public static final String APPS = dir(HOME + "apps");
    public static final String BIN = dir(HOME + "bin");
    public static final String SESSION = dir(HOME + "session");

    private static String dir(String path) {
        return path + File.separator;
    }
}
