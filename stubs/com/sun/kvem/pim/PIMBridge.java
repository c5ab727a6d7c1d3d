/*
 * Stand-in for the native VM's PIM bridge (com.sun.kvem.pim.PIMBridge): it keeps the storage
 * folder under the application database that the PIM lists of the run live in.
 */
package com.sun.kvem.pim;

public class PIMBridge {

    private static String storageRoot;

    public static void setStorageRoot(String storageName) {
        storageRoot = storageName;
    }
}
