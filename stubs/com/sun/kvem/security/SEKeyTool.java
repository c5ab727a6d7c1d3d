/*
 * Stand-in for the toolkit's MIDlet signing tool, a separate program not in this build. It shows
 * a window saying it was started.
 */
package com.sun.kvem.security;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class SEKeyTool implements Runnable {

    public void run() {
        System.out.println("SEKeyTool stand-in started");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Sign MIDlet");
                frame.add(new JLabel("  The MIDlet signing tool (SEKeyTool) is not part of this build.  "));
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
