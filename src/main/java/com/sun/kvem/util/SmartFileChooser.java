package com.sun.kvem.util;

import javax.swing.JFileChooser;

/** A file chooser that opens at the given folder. */
public class SmartFileChooser extends JFileChooser {

    public SmartFileChooser(String startDir) {
        super(startDir);
    }
}
