package com.sun.kvem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import org.junit.jupiter.api.Test;

class ColorModelFactoryTest {

    /** As ScreenImplMMAPI builds its face: two images over one raster. */
    private static int shownFor(int colorCount, boolean isColor, Color background, int drawn) {
        ColorModel back = ColorModelFactory.createColorModel(colorCount, isColor, 1.0f,
                Color.white);
        ColorModel shown = ColorModelFactory.createColorModel(colorCount, isColor, 2.0f,
                background);
        assertSame(back, ColorModelFactory.createColorModel(colorCount, isColor, 1.0f,
                Color.white));
        assertNotSame(back, shown);
        WritableRaster raster = back.createCompatibleWritableRaster(4, 4);
        new BufferedImage(back, raster, true, null).setRGB(1, 1, drawn);
        return new BufferedImage(shown, raster, true, null).getRGB(1, 1) & 0xFFFFFF;
    }

    @Test
    void theLcdShowsWhiteAsItsBackgroundOverTheDrawnRaster() {
        Color lcd = new Color(0x90B090);
        assertEquals(0x90B090, shownFor(16777216, true, lcd, 0xFFFFFF));
        assertEquals(0x90B090, shownFor(4, false, lcd, 0xFFFFFF));
        assertEquals(0x000000, shownFor(4, false, lcd, 0x000000));
    }
}
