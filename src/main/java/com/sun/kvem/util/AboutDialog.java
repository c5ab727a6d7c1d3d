package com.sun.kvem.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/** The Help > About box of the emulator, or of the web emulator. Closing hides it for reuse. */
public class AboutDialog extends JDialog {

    public AboutDialog(JFrame owner, boolean isWebEmulator) {
        super(owner, ToolkitResources.getString(isWebEmulator ? "WEBEMUL_ABOUT" : "EMULATOR_ABOUT"),
                true);
        final JOptionPane pane = new JOptionPane(ToolkitResources.getString(
                isWebEmulator ? "WEBEMUL_ABOUT_TEXT" : "EMULATOR_ABOUT_TEXT"),
                JOptionPane.INFORMATION_MESSAGE);
        // OK hides the box and readies the pane for the next showing.
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                    setVisible(false);
                    pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
                }
            }
        });
        setContentPane(pane);
        setResizable(false);
        pack();
        setLocationRelativeTo(owner);
    }
}
