/*
 * Stand-in for the Substance look and feel 4.x (org.jvnet.substance), which no registry serves:
 * the menu item UI, a basic one.
 */
package org.jvnet.substance;

import javax.swing.plaf.basic.BasicMenuItemUI;

public class SubstanceMenuItemUI extends BasicMenuItemUI {
}
