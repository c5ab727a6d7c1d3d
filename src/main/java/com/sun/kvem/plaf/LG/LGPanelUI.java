/*
 * Paints a panel with the title_bar image stretched to the panel's size, and reports the image's
 * own size as the panel's preferred size. When the image cannot be read, both calls defer to
 * BasicPanelUI.
 */
package com.sun.kvem.plaf.LG;

import com.sun.kvem.environment.ToolkitDirs;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicPanelUI;

public class LGPanelUI extends BasicPanelUI {
	private boolean useParentUI =false;
	Image background;
    public LGPanelUI() {
        try {
            background = ImageIO.read(new File(
                ToolkitDirs.LIB + "images" + File.separator + "title_bar.png"));
        } catch (Exception e) {
            useParentUI = true;
        }
    }

    public Dimension getPreferredSize(JComponent c) {
        if (useParentUI) {
            return super.getPreferredSize(c);
        }
        // ImageIO.read returns an already decoded image, so these sizes are known at once; a
        // layout that honours preferred sizes makes the panel exactly as large as the image.
        return new Dimension (background.getWidth( c ),
            background.getHeight( c ));
    }
    public void paint(Graphics g, JComponent c) {
        if (useParentUI) {
            super.paint(g,c);
            return;
        }
        
        Dimension size = c.getSize();
        // The image is stretched separately in each direction to the panel's current size, so its
        // aspect ratio is not kept.
        g.drawImage( background, 0, 0, size.width, size.height, c);
    }
}
