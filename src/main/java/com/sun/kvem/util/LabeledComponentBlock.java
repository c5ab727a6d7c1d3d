package com.sun.kvem.util;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A panel of rows, each a label followed by components. */
public class LabeledComponentBlock extends JPanel {

    private int rows;

    public LabeledComponentBlock() {
        super(new GridBagLayout());
    }

    /** Adds a row; a null label leaves the components the whole row. */
    public void addRow(String label, JComponent[] comps) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.WEST;
        if (label != null) {
            c.gridx = 0;
            add(new JLabel(label), c);
        }
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        for (int i = 0; i < comps.length; i++) {
            c.gridx = (label != null ? 1 : 0) + i;
            if (i == comps.length - 1) {
                c.gridwidth = GridBagConstraints.REMAINDER;
            }
            add(comps[i], c);
        }
    }
}
