package com.sun.kvem;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.midp.ExternalEventGeneratorWin;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** A device in a frame as MIDP builds it, and the finders and waits the GUI tests share. */
public final class DeviceWindow {

    public final JFrame frame;

    public final EMDevice device;

    /** Opens the device with its properties and the given "name=value" ones over them. */
    public DeviceWindow(String name, String... overrides) throws Exception {
        install(name, overrides);
        frame = new JFrame(name);
        EMDevice[] made = new EMDevice[1];
        SwingUtilities.invokeAndWait(() -> {
            made[0] = new EMDevice();
            frame.add(made[0]);
            frame.pack();
            frame.setVisible(true);
        });
        device = made[0];
    }

    /** Installs the device's properties, as MIDP does before it builds the device. */
    private static void install(String name, String... overrides) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(
                ToolkitDirs.DEVICES + name + "/" + name + ".properties")) {
            p.load(in);
        }
        for (String o : overrides) {
            p.setProperty(o.substring(0, o.indexOf('=')), o.substring(o.indexOf('=') + 1));
        }
        p.setProperty("kvem.device.name", name);
        Device.setProperties(p);
    }

    public void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** A user's click at a skin point. */
    public void click(int x, int y) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            device.dispatchEvent(new MouseEvent(device, id, 0, InputEvent.BUTTON1_DOWN_MASK,
                    x, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    /** A PC key event on the device. */
    public void type(int id, int keyCode, char c) {
        device.dispatchEvent(new KeyEvent(device, id, 0, 0, keyCode, c));
    }

    /** The colour the device paints at a skin point. */
    public int rgb(int x, int y) {
        BufferedImage image = new BufferedImage(device.getWidth(), device.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        device.paint(g);
        g.dispose();
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /** The External Event Generator's tab of the type, the window built as MIDP builds it. */
    public static <T extends Component> T eventGeneratorTab(Class<T> type) throws Exception {
        install("SampleFlip");
        JFrame[] window = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            new EMDevice();
            window[0] = ExternalEventGeneratorWin.getWindow();
        });
        JTabbedPane tabs = all(window[0], JTabbedPane.class).get(0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (type.isInstance(tabs.getComponentAt(i))) {
                return type.cast(tabs.getComponentAt(i));
            }
        }
        throw new AssertionError(type);
    }

    /** The VM events printed while the action runs on the event thread, one per line. */
    public static List<String> vmEvents(Runnable action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SwingUtilities.invokeAndWait(action);
        } finally {
            System.setOut(out);
        }
        return printed.toString().lines().filter(l -> l.startsWith("VM event:")).toList();
    }

    /** The components of a type under c, depth first in the order they were added. */
    public static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The button under c with the text or tool tip. */
    public static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            if (text.equals(b.getText()) || text.equals(b.getToolTipText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The showing window of the type that passes the test, waited for 5 s; else null. */
    public static <T extends Window> T showing(Class<T> type, Predicate<T> test)
            throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits until the condition holds; fails after the timeout (ms). */
    public static void waitFor(BooleanSupplier condition, long timeout)
            throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeout; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Not within " + timeout + " ms");
            }
            Thread.sleep(10);
        }
    }
}
