package com.sun.kvem.util;

import java.io.File;

public class FileUtils {

    /** Deletes a folder with everything in it; true when it is gone. */
    public static boolean deleteDir(File dir) {
        File[] entries = dir.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                deleteDir(entry);
            }
        }
        return dir.delete() || !dir.exists();
    }
}
