package com.sun.kvem.security;

import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The key store types the Java runtime offers. */
public class Keystore {

    /** Sorted by name, the runtime's default type first. */
    public static String[] getKeystoreTypes() {
        List<String> types = new ArrayList<String>(Security.getAlgorithms("KeyStore"));
        Collections.sort(types);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).equalsIgnoreCase(KeyStore.getDefaultType())) {
                types.add(0, types.remove(i));
            }
        }
        return types.toArray(new String[types.size()]);
    }
}
