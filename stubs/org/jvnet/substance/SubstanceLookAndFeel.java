/*
 * Stand-in for the Substance look and feel 4.x (org.jvnet.substance), which no registry serves:
 * a Metal look and feel coloured by the current theme's colour scheme.
 */
package org.jvnet.substance;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.theme.SubstanceTheme;

public class SubstanceLookAndFeel extends MetalLookAndFeel {

    public static boolean setCurrentTheme(SubstanceTheme theme) {
        final ColorScheme s = theme.getColorScheme();
        MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme() {
            protected ColorUIResource getPrimary1() {
                return new ColorUIResource(s.getDarkColor());
            }

            protected ColorUIResource getPrimary2() {
                return new ColorUIResource(s.getMidColor());
            }

            protected ColorUIResource getPrimary3() {
                return new ColorUIResource(s.getLightColor());
            }
        });
        return true;
    }

    public String getName() {
        return "Substance";
    }

    public String getID() {
        return "Substance";
    }
}
