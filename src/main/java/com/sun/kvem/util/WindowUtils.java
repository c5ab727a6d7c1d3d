package com.sun.kvem.util;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/** Window placement kept inside the screen. */
public class WindowUtils {

    /** The default place: the middle of the screen. */
    public static void place(Window w) {
        w.setLocationRelativeTo(null);
    }

    /** Places w to the right of anchor, or to its left when the screen has no room there. */
    public static void placeNextTo(Window w, Window anchor) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getMaximumWindowBounds();
        Rectangle a = anchor.getBounds();
        int x = a.x + a.width;
        if (x + w.getWidth() > screen.x + screen.width) {
            x = Math.max(screen.x, a.x - w.getWidth());
        }
        int y = Math.max(screen.y, Math.min(a.y, screen.y + screen.height - w.getHeight()));
        w.setLocation(x, y);
    }
}
