package com.sun.kvem.extension.modules;

import com.sun.kvem.extension.ExtensionModuleManager;
import com.sun.kvem.preferences.EditableProperty;
import com.sun.kvem.util.ToolkitResources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Properties;

/** The performance page: how and how often the emulator refreshes the phone's screen. */
public class PerformanceExtension extends SimpleExtension {

    public PerformanceExtension(ExtensionModuleManager m) {
        super(m);
    }

    public String getName() {
        return ToolkitResources.getString("PERFORMANCE_EXT.NAME");
    }

    public String getLabel() {
        return ToolkitResources.getString("PERFORMANCE_EXT.LABEL");
    }

    public int getMnemonic() {
        return ToolkitResources.getString("PERFORMANCE_EXT.LABEL_SHORTCUT").charAt(0);
    }

    public String getDescription() {
        return ToolkitResources.getString("PERFORMANCE_EXT.DESCRIPTION");
    }

    protected EditableProperty[] createPropertyEditors(Properties preferences) {
        RefreshProperties refresh = new RefreshProperties(preferences,
                ToolkitResources.getString("PERFORMANCE_EXT.REFRESH_MODE"), "screen.refresh.mode");
        // No saved mode is the emulator's default one; no saved rate is passed as "", which
        // setState takes as the top of the range, the rate the emulator starts with.
        refresh.setState(preferences.getProperty("screen.refresh.mode", "default"),
                preferences.getProperty("screen.refresh.rate", ""),
                preferences.getProperty("screen.refresh.rateRange"));
        return new EditableProperty[] { refresh };
    }

    protected void createGUI(Container panel, EditableProperty[] propertyEditors) {
        panel.add(propertyEditors[0].createUI(), BorderLayout.NORTH);
    }
}
