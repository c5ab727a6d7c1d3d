/*
 * Stand-in for the toolkit's certificate manager, a separate program not in this build. It shows
 * a window saying it was started.
 */
package com.sun.kvem.security;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MECertToolbar implements Runnable {

    public void run() {
        System.out.println("MECertToolbar stand-in started");
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("Manage certificates");
                frame.add(new JLabel("  The certificate manager (MECertToolbar) is not part of this build.  "));
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }
}
