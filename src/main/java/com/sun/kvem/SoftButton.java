package com.sun.kvem;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * A soft button's label on the face. The device defines the buttons in
 * <code>softbutton.count</code> and <code>softbutton.&lt;i&gt;</code> = "x,y,w,h, font, align"
 * (face coordinates; the font is the device property <code>font.&lt;font&gt;</code>, e.g.
 * "SansSerif-plain-11"; align is left, center or right), with the prefix
 * <code>external.</code> for the second screen.
 */
public class SoftButton {

    private final Rectangle bounds;

    private final Font font;

    private final String align;

    private Color background = Color.white;

    private Color foreground = Color.black;

    private String text = "";

    private SoftButton(Rectangle bounds, Font font, String align) {
        this.bounds = bounds;
        this.font = font;
        this.align = align;
    }

    public static SoftButton[] createSoftButtons(boolean isMain) {
        String prefix = isMain ? "" : "external.";
        SoftButton[] buttons =
                new SoftButton[Device.getIntegerProperty(prefix + Device.SOFT_BUTTON_COUNT, 0)];
        for (int i = 0; i < buttons.length; i++) {
            StringTokenizer st = new StringTokenizer(
                    Device.getProperty(prefix + Device.SOFT_BUTTON_PREFIX + i), ",");
            Rectangle bounds = new Rectangle(Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim()),
                    Integer.parseInt(st.nextToken().trim()));
            String font = st.hasMoreTokens() ? st.nextToken().trim() : Device.FONT_SOFT_BUTTON;
            String align = st.hasMoreTokens() ? st.nextToken().trim() : "left";
            buttons[i] = new SoftButton(bounds,
                    Font.decode(Device.getProperty(Device.FONT_PREFIX + font)), align);
        }
        return buttons;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    /** The VM names an icon too; the devices draw labels only. */
    public void setText(String label, String iconName) {
        text = label == null ? "" : label;
    }

    public String getText() {
        return text;
    }

    public Rectangle getBounds() {
        return new Rectangle(bounds);
    }

    /** Clears the button's bounds and draws the label in them; the clip is left on the bounds. */
    public void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setFont(font);
        g.setColor(foreground);
        FontMetrics fm = g.getFontMetrics();
        int x = bounds.x;
        if ("right".equals(align)) {
            x += bounds.width - fm.stringWidth(text);
        } else if ("center".equals(align)) {
            x += (bounds.width - fm.stringWidth(text)) / 2;
        }
        g.drawString(text, x, bounds.y + (bounds.height + fm.getAscent() - fm.getDescent()) / 2);
    }
}
