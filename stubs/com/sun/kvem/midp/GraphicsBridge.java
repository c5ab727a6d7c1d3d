/*
 * Stand-in for the native VM's graphics bridge (com.sun.kvem.midp.GraphicsBridge). It answers
 * from the emulator's current Screen: the display size, the key-repeat flag of the device, and
 * the pixels of the display.
 */
package com.sun.kvem.midp;

import com.sun.kvem.Device;
import com.sun.kvem.Screen;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public class GraphicsBridge {

    /** Flag in element 5 of the display parameters: the device repeats held keys. */
    private static final int SUPPORTS_REPEAT = 0x0008;

    /** [0] display width, [1] display height, [5] flags; the other elements stay 0. */
    public static int[] getDisplayParams() {
        Dimension size = Screen.getInstance().getDisplaySize();
        int[] params = new int[6];
        params[0] = size.width;
        params[1] = size.height;
        if (Device.getBooleanProperty(Device.KEY_REPEAT_EVENTS, false)) {
            params[5] |= SUPPORTS_REPEAT;
        }
        return params;
    }

    /**
     * The display pixels of region {x, y, width, height} as opaque 0xAARRGGBB ints, row by row,
     * in the buffer's byte order. The buffer number is not used: there is one display.
     */
    public static ByteBuffer getBufferRGB32(int buffer, short[] region) {
        Screen screen = Screen.getInstance();
        BufferedImage face = screen.getFaceImage();
        Rectangle display = screen.getDisplayBoundsInFace();
        Rectangle faceBounds = screen.getFaceBoundsInImage();
        Dimension facePixels = screen.getFaceSize();
        int x0 = display.x * facePixels.width / faceBounds.width + region[0];
        int y0 = display.y * facePixels.height / faceBounds.height + region[1];
        ByteBuffer pixels = ByteBuffer.allocate(region[2] * region[3] * 4);
        for (int y = 0; y < region[3]; y++) {
            for (int x = 0; x < region[2]; x++) {
                pixels.putInt(0xFF000000 | face.getRGB(x0 + x, y0 + y));
            }
        }
        pixels.rewind();
        return pixels;
    }
}
