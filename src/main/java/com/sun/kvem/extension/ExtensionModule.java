package com.sun.kvem.extension;

import java.util.Properties;

/** A toolkit extension, built by ModuleFinder with an ExtensionModuleManager. */
public interface ExtensionModule {

    /** The properties of the emulator run, or the user's preferences. */
    void setProperties(Properties p);
}
