/*
 * Stand-in for the Substance look and feel 4.x (org.jvnet.substance), which no registry serves:
 * a named colour scheme of a kind.
 */
package org.jvnet.substance.theme;

import org.jvnet.substance.color.ColorScheme;

public class SubstanceTheme {

    public enum ThemeKind { BRIGHT }

    private final ColorScheme scheme;

    public SubstanceTheme(ColorScheme scheme, String displayName, ThemeKind kind) {
        this.scheme = scheme;
    }

    public ColorScheme getColorScheme() {
        return scheme;
    }
}
