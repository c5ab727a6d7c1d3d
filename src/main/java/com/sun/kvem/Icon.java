package com.sun.kvem;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Map;

/**
 * An indicator on the face, such as the input mode: one image per state, drawn at a fixed place.
 * A state without an image shows nothing.
 */
public class Icon {

    private final int x;

    private final int y;

    private final Map<String, Image> images;

    private String state;

    private Color background = Color.white;

    Icon(int x, int y, String state, Map<String, Image> images) {
        this.x = x;
        this.y = y;
        this.state = state;
        this.images = images;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    /** The current state's image at its place; empty when the state has no image. */
    public Rectangle getBounds() {
        Image image = images.get(state);
        return image == null ? new Rectangle(x, y, 0, 0)
                : new Rectangle(x, y, image.getWidth(null), image.getHeight(null));
    }

    /** Switches to the state and redraws over the old state's image. */
    public void setState(String state, Graphics g) {
        Rectangle old = getBounds();
        g.setColor(background);
        g.fillRect(old.x, old.y, old.width, old.height);
        this.state = state;
        paint(g);
    }

    public void paint(Graphics g) {
        Rectangle bounds = getBounds();
        g.setColor(background);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        Image image = images.get(state);
        if (image != null) {
            g.drawImage(image, x, y, null);
        }
    }
}
