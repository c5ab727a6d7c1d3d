/*
 * Paints menu item backgrounds from bitmap images in the toolkit library's images directory, on
 * top of a Substance menu item UI. The constructor reads a three-part selection bar (left cap,
 * middle, right cap) and a list bar. If any read throws, the catch sets a flag, and
 * paintBackground then hands every call to the superclass. An armed item gets the selection bar
 * stretched over its whole bounds. Any other item gets its background colour with the list bar
 * drawn at its left edge.
 */
package com.sun.kvem.plaf.LG;

import com.sun.kvem.environment.ToolkitDirs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ButtonModel;
import javax.swing.JMenuItem;

import org.jvnet.substance.SubstanceMenuItemUI;

public class LGMenuItemUI extends SubstanceMenuItemUI {
    
    private Image left_sel;
    private Image mid_sel;
    private Image right_sel;
    private Image list_bar;
    
    public LGMenuItemUI() {
        try {
            left_sel = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"select_bar2_press_left.png"));
            mid_sel =  ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"select_bar2_press_center.png"));
            right_sel = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"select_bar2_press_right.png"));
            list_bar = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"list_bar_center.png"));
            // This runs only after all four reads succeed; a failed read leaves the inherited
            // selection foreground as it was.
            selectionForeground = Color.WHITE;
        } catch (Exception e) {
            useParentUI = true;
        }    
    }
    /**
     * Field initializers run before the constructor body, so a true set in the constructor's catch
     * is not overwritten by this false.
     */
    private boolean useParentUI = false;

    protected void paintBackground(Graphics g, JMenuItem menuItem, 
        Color bgColor) {
        if (useParentUI) {
            super.paintBackground(g, menuItem,bgColor);
            return;
        }        
        ButtonModel model = menuItem.getModel();
        Color oldColor = g.getColor();
        int menuWidth = menuItem.getWidth();
        int menuHeight = menuItem.getHeight();

        // Only the width and height of these bounds are used; the images are drawn at 0,0 in the
        // item's own coordinates.
        Rectangle bounds = menuItem.getBounds();
        if (model.isArmed()) {
            // draw selected menu item highlight color
            int w1 = left_sel.getWidth( menuItem );
            int w3 = right_sel.getWidth( menuItem );
            g.drawImage(left_sel, 0, 0, w1, bounds.height, menuItem);
            // The caps keep their natural widths and the middle fills the gap: for a 200-wide item
            // with caps of 10 and 12, the middle is drawn at x 10, 178 wide, and the right cap at
            // x 188.
            g.drawImage(mid_sel, w1, 0, bounds.width - w1 - w3,
                bounds.height, menuItem);
            g.drawImage(right_sel, bounds.width - w3, 0, 
                w3, bounds.height, menuItem);
        } else {
            g.setColor(menuItem.getBackground());
            g.fillRect(0, 0, menuWidth, menuHeight);
            // The list bar keeps its natural width and is stretched only to the item's height.
            int w = list_bar.getWidth( menuItem );
            g.drawImage(list_bar, 0, 0, w, bounds.height, menuItem);
            g.setColor(oldColor);
        }        
    }
}
