package com.sun.kvem.midp;

import com.sun.kvem.Device;
import com.sun.kvem.EMDevice;
import com.sun.kvem.environment.ToolkitDirs;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** SamplePhone in a frame as MIDP builds it: its properties installed, then new EMDevice(). */
final class SamplePhoneFrame {

    final JFrame frame = new JFrame("SamplePhone");

    final EMDevice device;

    /** Opens the device with its properties and the given "name=value" ones over them. */
    SamplePhoneFrame(String... overrides) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(
                ToolkitDirs.DEVICES + "SamplePhone/SamplePhone.properties")) {
            p.load(in);
        }
        for (String o : overrides) {
            p.setProperty(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
        }
        p.setProperty("kvem.device.name", "SamplePhone");
        Device.setProperties(p);
        EMDevice[] made = new EMDevice[1];
        SwingUtilities.invokeAndWait(() -> {
            made[0] = new EMDevice();
            frame.add(made[0]);
            frame.pack();
            frame.setVisible(true);
        });
        device = made[0];
    }

    void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** A user's click at a skin point. */
    void click(int x, int y) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            device.dispatchEvent(new MouseEvent(device, id, 0, InputEvent.BUTTON1_DOWN_MASK,
                    x, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    /** The colour the device paints at a skin point. */
    int rgb(int x, int y) {
        BufferedImage image = new BufferedImage(device.getWidth(), device.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        device.paint(g);
        g.dispose();
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /** The ms until the condition holds; fails after the timeout. */
    static long waitFor(BooleanSupplier condition, long timeout) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > timeout) {
                throw new AssertionError("Not within " + timeout + " ms");
            }
            Thread.sleep(10);
        }
        return System.currentTimeMillis() - start;
    }
}
