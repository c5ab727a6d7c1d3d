/*
 * Stand-in for the Substance look and feel 4.x (org.jvnet.substance), which no registry serves:
 * the colour scheme a theme is made of.
 */
package org.jvnet.substance.color;

import java.awt.Color;

public interface ColorScheme {

    Color getForegroundColor();

    Color getUltraLightColor();

    Color getExtraLightColor();

    Color getLightColor();

    Color getMidColor();

    Color getDarkColor();

    Color getUltraDarkColor();
}
