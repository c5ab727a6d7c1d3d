/*
 * Supplies the Substance look and feel with a fixed color scheme; each getter builds a new Color
 * from a hard-coded RGB value.
 */
package com.sun.kvem.midp;

import java.awt.Color;

import org.jvnet.substance.color.ColorScheme;

public class LGScheme implements ColorScheme {
	public Color getDarkColor() {
		return new Color(0xaf0349);
	}

	public Color getExtraLightColor() {
		return new Color(0xf32d88);
	}

	public Color getForegroundColor() {
		// Foreground and ultra-dark are black, and ultra-light is white.
		return new Color(0x000000);
	}

	public Color getLightColor() {
		return new Color(0xd23f7b);
	}

	public Color getMidColor() {
		return new Color(0xcf1f65);
	}

	public Color getUltraDarkColor() {
		return new Color(0x000000);
	}

	public Color getUltraLightColor() {
		return new Color(0xffffff);
	}

}
