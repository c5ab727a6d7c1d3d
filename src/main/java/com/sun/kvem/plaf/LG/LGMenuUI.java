/*
 * Paints the backgrounds of JMenu components from images, with the same image-or-superclass
 * fallback as the menu item UI. It loads two three-part bars (pressed and rollover) and a list
 * bar. When the images loaded, paintBackground picks one of three looks from the button model. A
 * selected or pressed menu gets the pressed bar, and a menu under the pointer gets the rollover
 * bar. Otherwise the menu is filled with its background colour, and it also gets the list bar on
 * its left edge only when it sits inside a popup, that is, when it is a submenu. A menu placed
 * directly in a menu bar shows the plain fill alone.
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
import javax.swing.JPopupMenu;

import org.jvnet.substance.SubstanceMenuUI;

public class LGMenuUI extends SubstanceMenuUI {
    
    private Image left_sel;
    private Image mid_sel;
    private Image right_sel;
    private Image left_rol;
    private Image mid_rol;
    private Image right_rol;
    private Image list_bar;
    
    public LGMenuUI() {
        try {
            left_sel = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"tap2_press_left.png"));
            mid_sel =  ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"tap2_press_center.png"));
            right_sel = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"tap2_press_right.png"));
            left_rol = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"tap2_rollover_left.png"));
            mid_rol =  ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"tap2_rollover_center.png"));
            right_rol = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"tap2_rollover_right.png"));
            list_bar = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator +"list_bar_center.png"));
            // This is reached only when all seven reads succeed; on failure the inherited
            // selection foreground is left as it was.
            selectionForeground = Color.WHITE;
        } catch (Exception e) {
            useParentUI = true;
        }    
    }
    /**
     * Initialized before the constructor body runs, so the catch's true stays in force.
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

        Rectangle bounds = menuItem.getBounds();
        // Selected or pressed wins over rollover: an open menu that is also under the pointer
        // shows the pressed images, not the rollover ones.
        if (!model.isSelected() && !model.isPressed()) {
            if ( model.isRollover() ){
                // draw rollover menu highlight
                int w1 = left_rol.getWidth( menuItem );
                int w3 = right_rol.getWidth( menuItem );
                g.drawImage(left_rol, 0, 0, w1, bounds.height, menuItem);
                // The middle piece spans bounds.width minus both cap widths, starting right after
                // the left cap, so the three pieces exactly cover the menu's width.
                g.drawImage(mid_rol, w1, 0, bounds.width - w1 - w3,
                    bounds.height, menuItem);
                g.drawImage(right_rol, bounds.width - w3, 0, 
                    w3, bounds.height, menuItem);
            }
            else {
                g.setColor(menuItem.getBackground());
                g.fillRect(0, 0, menuWidth, menuHeight);
                // The colour is restored before the list bar is drawn, because drawImage does not
                // depend on the current colour.
                g.setColor(oldColor);
                // A menu in a JMenuBar has no JPopupMenu parent and so gets no list bar; only
                // submenus inside a popup get it.
                if (menuItem.getParent() instanceof JPopupMenu ){
                    int w = list_bar.getWidth( menuItem );
                    g.drawImage(list_bar, 0, 0, w, bounds.height, menuItem);
                }
            }
        } else {
            // draw selected menu item highlight color
            int w1 = left_sel.getWidth( menuItem );
            int w3 = right_sel.getWidth( menuItem );
            g.drawImage(left_sel, 0, 0, w1, bounds.height, menuItem);
            g.drawImage(mid_sel, w1, 0, bounds.width - w1 - w3,
                bounds.height, menuItem);
            g.drawImage(right_sel, bounds.width - w3, 0, 
                w3, bounds.height, menuItem);
        }        
    }
}
