/*
 * Paints a selected toggle button with no icon, under LGToggleButtonUI, into a 40 by 20 RGB image.
 * It checks that the centre pixel, with its alpha byte masked off, has the selected box's colour.
 */
package com.sun.kvem.plaf.LG;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import javax.swing.JToggleButton;
import org.junit.jupiter.api.Test;

/** The LG look's toggle button, over the box images in toolkit/lib/images. */
public class LGToggleButtonUITest {

    @Test
    void aSelectedButtonWithoutAnIconShowsTheSelectedBox() {
        JToggleButton button = new JToggleButton("Flip", true);
        button.setUI(new LGToggleButtonUI());
        button.setSize(40, 20);
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        button.paint(g);
        g.dispose();
        assertEquals(0xD23F7B, image.getRGB(20, 10) & 0xFFFFFF);
    }
}
