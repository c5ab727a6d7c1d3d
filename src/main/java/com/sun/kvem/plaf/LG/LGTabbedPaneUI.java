/*
 * Draws tab backgrounds from three-piece image sets, each a left cap, a tiled centre and a right
 * cap, chosen by the tab's state. It centres tab titles in white or black and draws no tab or
 * content borders. Each override defers to BasicTabbedPaneUI when the constructor failed to read
 * an image. A change of rollover tab repaints the whole tab area, so both the old and the new
 * hovered tab are redrawn with the right image set.
 */
package com.sun.kvem.plaf.LG;

import com.sun.kvem.environment.ToolkitDirs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class LGTabbedPaneUI extends BasicTabbedPaneUI {
    private boolean useParentUI = false;
    /**
     * In each of the three arrays, index 0 is the left cap, 1 the centre tile and 2 the right cap.
     */
    private Image[] tabNormal = new Image[3];
    private Image[] tabPressed = new Image[3];
    private Image[] tabRollover = new Image[3];
    
    public LGTabbedPaneUI() {
        try {
            tabNormal[0] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_left_normal.png" ));        
            tabNormal[1] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_center_normal.png" ));        
            tabNormal[2] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_right_normal.png" ));      
            tabPressed[0] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_left_pressed.png" ));        
            tabPressed[1] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_center_pressed.png" ));        
            tabPressed[2] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_right_pressed.png" ));      
            tabRollover[0] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_left_rollover.png" ));        
            tabRollover[1] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_center_rollover.png" ));        
            tabRollover[2] = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "tab_right_rollover.png" ));      
        } catch (Exception e) {
            useParentUI = true;
        }
    }
    /**
     * super records the new index first, so a repaint that follows sees it through getRolloverTab.
     * The repaint covers the pane's size less the tab-area insets. For example, a 300x200 pane
     * with insets left 2, right 2, top 3, bottom 1 repaints (2, 3, 296, 196).
     */
    protected void setRolloverTab( int index ){
        super.setRolloverTab(index);
        if (useParentUI)
            return;
        Insets insets = getTabAreaInsets(tabPane.getTabPlacement());
        Dimension size = tabPane.getSize();
        Rectangle r = new Rectangle( 
            insets.left,
            insets.top,
            size.width - insets.left - insets.right, 
            size.height - insets.top - insets.bottom );        
        tabPane.repaint( r );
    }
    protected void paintTabBackground(Graphics g, int tabPlacement, int tabIndex, 
        int x, int y, int w, int h, boolean isSelected) {
        if (useParentUI) {
            super.paintTabBackground(
                g, 
                tabPlacement, 
                tabIndex, 
                x, 
                y, 
                w, 
                h, 
                isSelected);
            return;
        }
        // getRolloverTab gives -1 when no tab is under the pointer, and -1 matches no tab index.
        boolean is_rolloverbg = getRolloverTab() == tabIndex;
        
        // Selected wins over rollover, so the selected tab keeps the pressed look while it is
        // hovered.
        Image[] tab_images = isSelected ? tabPressed : 
            ((is_rolloverbg)? tabRollover: tabNormal)  ;
        int lw = tab_images[0].getWidth( tabPane );
        int cw = tab_images[1].getWidth( tabPane );
        int rw = tab_images[2].getWidth( tabPane );
        
        g.drawImage(tab_images[0], x, y, 
            lw,
            h, tabPane);
        
        // The centre tile repeats at its natural width from the end of the left cap while the
        // start is before the right cap. With w 100, caps 8 and tile 20, tiles start at 8, 28, 48,
        // 68 and 88. The right cap is drawn afterwards at 92, over any tile that reaches into it.
        for (int i = lw ; i < w - rw ; i += cw ){
            g.drawImage(tab_images[1], x + i, y, 
                cw,
                h, tabPane);
        }
        g.drawImage(tab_images[2], x + w - rw , y, 
            rw,
            h, tabPane);
    }
    protected void paintTabBorder(java.awt.Graphics g, 
        int tabPlacement, 
        int tabIndex,
        int x,
        int y, 
        int w, 
        int h, 
        boolean isSelected){
        // With the images in use, nothing is drawn here, so tabs have no border.
        if (useParentUI) {
            super.paintTabBorder(g, tabPlacement, tabIndex, x, y, w, h, isSelected);
        }
    }
    protected void paintText(Graphics g,
        int tabPlacement, 
        java.awt.Font font, 
        java.awt.FontMetrics metrics,
        int tabIndex, 
        String title, 
        java.awt.Rectangle textRect,
        boolean isSelected){
        if (useParentUI) {
            super.paintText(g, tabPlacement, font, metrics, tabIndex, title, 
                textRect, isSelected);
            return;
        }        
        g.setFont(font);
        if (isSelected) {
            g.setColor(Color.WHITE);
        } else {
            g.setColor(Color.BLACK);
        }

        int y;
        int x;

        int str_len = metrics.stringWidth(title);
        // This centres the line box vertically, and adding ascent and leading turns its top into a
        // baseline. For a text rectangle at y 10, height 20, with font height 16, ascent 12 and
        // leading 1, the top is 12 and the baseline 25.
        y = textRect.y + (textRect.height - metrics.getHeight()) / 2;
        // This centres the text horizontally. A 50-wide title in an 80-wide rectangle starts 15
        // pixels in.
        x = textRect.x + (textRect.width - str_len) / 2;
        y += metrics.getAscent() + metrics.getLeading();
        g.drawString(title, x, y);
    }
    protected void paintContentBorder(Graphics g, int tabPlacement, 
        int selectedIndex) {
        // do nothing!        
        if (useParentUI) {
            // The content-area border is drawn only in the fallback; with images, none is drawn.
            super.paintContentBorder(g,tabPlacement, selectedIndex);
        }    
    }
}
