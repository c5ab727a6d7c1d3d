/*
 * createModules turns the settings entry into module instances through the loader given at
 * construction, in listed order. A name that fails is reported and skipped while the rest still
 * load, so the result can be shorter than the list, or empty.
 */
package com.sun.kvem.extension;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.environment.Resources;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Finds the extension modules: the classes listed, separated by white space, under
 * <code>com.sun.kvem.extension.modules</code> in the toolkit settings. Each is built with its
 * (ExtensionModuleManager) constructor; those that fail are skipped.
 */
public class ModuleFinder {

    private static final Debug debug = Debug.create(ModuleFinder.class);

    private final ClassLoader loader;

    public ModuleFinder(ClassLoader loader) {
        this.loader = loader;
    }

    public ExtensionModule[] createModules(ExtensionModuleManager manager) {
        List<ExtensionModule> modules = new ArrayList<ExtensionModule>();
        // An absent setting is read as "", which gives no tokens and an empty array.
        StringTokenizer names = new StringTokenizer(Resources.getResources().getProperty(
                "com.sun.kvem.extension.modules", ""));
        while (names.hasMoreTokens()) {
            String name = names.nextToken();
            try {
                modules.add((ExtensionModule) Class.forName(name, true, loader)
                        .getConstructor(ExtensionModuleManager.class).newInstance(manager));
            } catch (Exception e) {
                Debug.warning("Extension module " + name + " not loaded: " + e);
                debug.exception(2, e);
            } catch (LinkageError e) {
                Debug.warning("Extension module " + name + " not loaded: " + e);
                debug.exception(2, e);
            }
        }
        return modules.toArray(new ExtensionModule[modules.size()]);
    }
}
