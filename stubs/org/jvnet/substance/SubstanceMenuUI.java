/*
 * Stand-in for the Substance look and feel 4.x (org.jvnet.substance), which no registry serves:
 * the menu UI, a basic one that sets the menu's rollover while the mouse is over it.
 */
package org.jvnet.substance;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.plaf.basic.BasicMenuUI;

public class SubstanceMenuUI extends BasicMenuUI {

    private final MouseListener rollover = new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
            menuItem.getModel().setRollover(true);
            menuItem.repaint();
        }

        public void mouseExited(MouseEvent e) {
            menuItem.getModel().setRollover(false);
            menuItem.repaint();
        }
    };

    protected void installListeners() {
        super.installListeners();
        menuItem.addMouseListener(rollover);
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        menuItem.removeMouseListener(rollover);
    }
}
