package com.sun.kvem;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.HashMap;
import java.util.Map;

/**
 * Color models for a device's LCD. A colour LCD has 24-bit RGB pixels, a grey one colorCount
 * grey levels (at most 256). A model shows each color as the LCD does: corrected by gamma, with
 * the background color where white would be. With gamma 1.0 and a white background the colors
 * are the drawn ones. The same arguments give the same model, and the models of one LCD (colour,
 * or the same number of grey levels) read the same rasters.
 */
public class ColorModelFactory {

    private static final Map<String, ColorModel> models = new HashMap<String, ColorModel>();

    public static synchronized ColorModel createColorModel(int colorCount, boolean isColor,
            float gamma, Color background) {
        String key = colorCount + " " + isColor + " " + gamma + " " + background.getRGB();
        ColorModel model = models.get(key);
        if (model == null) {
            model = isColor ? createRGB(gamma, background)
                    : createGrey(Math.min(colorCount, 256), gamma, background);
            models.put(key, model);
        }
        return model;
    }

    /** Level value (0-255) of a component whose full value is full. */
    private static int shade(int value, float gamma, int full) {
        return Math.round((float) Math.pow(value / 255f, 1 / gamma) * full);
    }

    private static ColorModel createGrey(int levels, float gamma, Color background) {
        int bits = 1;
        while ((1 << bits) < levels) {
            bits *= 2;
        }
        byte[] r = new byte[levels];
        byte[] g = new byte[levels];
        byte[] b = new byte[levels];
        for (int i = 0; i < levels; i++) {
            int value = i * 255 / (levels - 1);
            r[i] = (byte) shade(value, gamma, background.getRed());
            g[i] = (byte) shade(value, gamma, background.getGreen());
            b[i] = (byte) shade(value, gamma, background.getBlue());
        }
        return new IndexColorModel(bits, levels, r, g, b);
    }

    private static ColorModel createRGB(float gamma, Color background) {
        ColorModel rgb = new DirectColorModel(24, 0xFF0000, 0xFF00, 0xFF);
        if (gamma == 1.0f && background.getRGB() == Color.white.getRGB()) {
            return rgb;
        }
        int[][] table = new int[3][256];
        int[] full = {background.getRed(), background.getGreen(), background.getBlue()};
        for (int c = 0; c < 3; c++) {
            for (int value = 0; value < 256; value++) {
                table[c][value] = shade(value, gamma, full[c]);
            }
        }
        return new LcdColorModel(rgb, table);
    }

    /** 24-bit RGB pixels, each component shown through its table. */
    private static class LcdColorModel extends ColorModel {

        private final ColorModel rgb;

        private final int[][] table;

        LcdColorModel(ColorModel rgb, int[][] table) {
            super(24, new int[] {8, 8, 8}, ColorSpace.getInstance(ColorSpace.CS_sRGB), false,
                    false, Transparency.OPAQUE, DataBuffer.TYPE_INT);
            this.rgb = rgb;
            this.table = table;
        }

        public boolean isCompatibleRaster(Raster raster) {
            return rgb.isCompatibleRaster(raster);
        }

        public WritableRaster createCompatibleWritableRaster(int w, int h) {
            return rgb.createCompatibleWritableRaster(w, h);
        }

        public int getRed(int pixel) {
            return table[0][(pixel >> 16) & 0xFF];
        }

        public int getGreen(int pixel) {
            return table[1][(pixel >> 8) & 0xFF];
        }

        public int getBlue(int pixel) {
            return table[2][pixel & 0xFF];
        }

        public int getAlpha(int pixel) {
            return 255;
        }
    }
}
