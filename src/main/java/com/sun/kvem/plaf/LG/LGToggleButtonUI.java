/*
 * Paints toggle buttons as a box image stretched over the whole button, with the enabled or
 * disabled icon centred on top. The box is the selected, rollover or normal image, chosen by the
 * button model. In this path the button's text is not drawn. When any image fails to read,
 * painting falls back to BasicButtonUI.
 */
package com.sun.kvem.plaf.LG;

import com.sun.kvem.environment.ToolkitDirs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

public class LGToggleButtonUI extends BasicButtonUI {
    
    public LGToggleButtonUI() {
        try {
            bckNormal = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "box_normal.png" ));        
            bckSelected = ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "box_select.png" )); 
            bckRollover =  ImageIO.read(new File(ToolkitDirs.LIB + "images" 
                + File.separator + "box_rollover.png" )); 
            
        } catch (Exception e) {
            useParentUI = true;
        }
    }
    /**
     * Field initializers run before the constructor body, so a true set in the catch survives even
     * though this line comes after the constructor.
     */
    private boolean useParentUI = false;
    Image bckNormal;
    Image bckSelected;
    Image bckRollover;
    
    public void paint(Graphics g, JComponent c) {
        if (useParentUI) {
            super.paint(g,c);
            return;
        }
        // The cast requires that this UI be installed only on AbstractButton components.
        AbstractButton but = (AbstractButton) c;
        ButtonModel model = but.getModel() ;
        Dimension size = c.getSize();
                // Selected wins over rollover, so a selected button keeps its selected box while
                // the pointer is over it.
                Image bck = model.isSelected() ? bckSelected : 
            ( model.isRollover() ? bckRollover : bckNormal );
        // The box is stretched to the button's full current size, without keeping the image's
        // proportions.
        g.drawImage( bck, 0, 0, size.width, size.height, c);
        
        Icon icon = but.isEnabled() ? but.getIcon() : but.getDisabledIcon();
        // Centered: a 16x16 icon on a 40x40 button is drawn at 12, 12. A button without one
        // shows the box alone.
        if (icon != null) {
            icon.paintIcon(c, g, 
                (size.width - icon.getIconWidth()) / 2,
                (size.height - icon.getIconHeight()) / 2 
                );
        }
        
    }
}
