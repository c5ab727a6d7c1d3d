package com.sun.kvem.util;

import javax.swing.JLabel;

/** A label showing the toolkit string of a key. */
public class ResourceLabel extends JLabel {

    public ResourceLabel(String key) {
        super(ToolkitResources.getString(key));
    }
}
