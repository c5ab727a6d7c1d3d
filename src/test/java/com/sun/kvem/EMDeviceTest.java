package com.sun.kvem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.externalevents.SystemStatesProperties;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The device view as MIDP builds it: the device's properties installed, then new EMDevice(). */
public class EMDeviceTest {

    private JFrame frame;

    private EMDevice device;

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private EMDevice open(String name) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(
                ToolkitDirs.DEVICES + name + "/" + name + ".properties")) {
            p.load(in);
        }
        p.setProperty("kvem.device.name", name);
        Device.setProperties(p);
        SwingUtilities.invokeAndWait(() -> {
            if (frame != null) {
                frame.dispose();
            }
            device = new EMDevice();
            frame = new JFrame(name);
            frame.add(device);
            frame.pack();
            frame.setVisible(true);
        });
        return device;
    }

    private BufferedImage render() {
        BufferedImage image = new BufferedImage(device.getWidth(), device.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setClip(0, 0, image.getWidth(), image.getHeight());
        device.paint(g);
        g.dispose();
        return image;
    }

    private static int rgb(BufferedImage image, int x, int y) {
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    /** The VM events printed while the action runs, one per line. */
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

    private void click(int x, int y) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            device.dispatchEvent(new MouseEvent(device, id, 0, InputEvent.BUTTON1_DOWN_MASK,
                    x, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    private void type(int id, int keyCode, char c) {
        device.dispatchEvent(new KeyEvent(device, id, 0, 0, keyCode, c));
    }

    @Test
    void eachSampleDevicePaintsItsSkinAndScreenWithSoftButtonLabels() throws Exception {
        for (String name : new String[] {"SamplePhone", "SampleFlip"}) {
            open(name);
            int faceY = Device.getIntegerProperty("screen.y", 0);
            // Soft button 0 lies at (2,184) 76x14 in the face at (20, faceY).
            int labelDots = 0;
            ((ScreenImplMMAPI) Screen.getInstance()).setScreenSoftButtonLabel(0, "Menu", null);
            BufferedImage image = render();
            for (int x = 22; x < 98; x++) {
                for (int y = faceY + 184; y < faceY + 198; y++) {
                    labelDots += rgb(image, x, y) == 0 ? 1 : 0;
                }
            }
            assertEquals(0x404040, rgb(image, 5, 5), name + " skin");
            assertEquals(0xFFFFFF, rgb(image, 100, faceY + 100), name + " display");
            assertTrue(labelDots > 10, name + " soft button label");
        }
    }

    @Test
    void aClickOnASkinButtonReachesTheVm() throws Exception {
        open("SamplePhone");
        // button.5=85,345,30,20; its character is '5' (53).
        assertEquals(List.of("VM event: 0 53 0 0", "VM event: 1 53 0 0"),
                vmEvents(() -> click(95, 355)));
    }

    @Test
    void aTypedPcKeyReachesTheVm() throws Exception {
        open("SamplePhone");
        assertEquals(List.of("VM event: 0 97 0 0", "VM event: 1 97 0 0"), vmEvents(() -> {
            type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
            type(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a');
            type(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'a');
        }));
    }

    @Test
    void aHeldPcKeyStopsRepeatingWhenReleased() throws Exception {
        open("SamplePhone");
        // A held key comes as repeated presses; the repeats start 500 ms after a press.
        assertEquals(List.of("VM event: 0 97 0 0", "VM event: 0 97 0 0", "VM event: 1 97 0 0"),
                vmEvents(() -> {
                    type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
                    type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
                    type(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'a');
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }));
    }

    @Test
    void shiftSwitchesTheInputModeIcon() throws Exception {
        open("SamplePhone");
        // The inmode icon sits at (2,1) in the face at (20,30).
        assertEquals(0x2E8B57, rgb(render(), 30, 36), "abc");
        SwingUtilities.invokeAndWait(() -> {
            type(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
            type(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        });
        assertEquals(0x1E5AA0, rgb(render(), 30, 36), "ABC");
        assertEquals(List.of("VM event: 0 65 0 0", "VM event: 1 65 0 0"), vmEvents(() -> {
            type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'A');
            type(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'A');
        }));
    }

    @Test
    void closingTheFlipHandsOverToTheSecondScreen() throws Exception {
        open("SampleFlip");
        SystemStatesProperties states = SystemStatesProperties.getSystemStatesPropsObj();
        // The second screen's display is at (52,34) 96x50, the main screen at (20,100).
        assertEquals(0x808080, rgb(render(), 100, 60), "second screen while open");
        try {
            states.put(SystemStatesProperties.FORMFACTOR, SystemStatesProperties.CLOSED);
            assertFalse(Screen.isMainScreen());
            BufferedImage image = render();
            assertEquals(0xFFFFFF, rgb(image, 100, 60), "second screen while closed");
            assertEquals(0x202020, rgb(image, 100, 200), "darkened main screen");
            // external.button.UP=184,30,12,20 sends UP (-1); the main UP button is off.
            assertEquals(List.of("VM event: 0 -1 0 0", "VM event: 1 -1 0 0"),
                    vmEvents(() -> { click(190, 40); click(100, 320); }));
        } finally {
            states.put(SystemStatesProperties.FORMFACTOR, SystemStatesProperties.OPEN);
        }
        assertTrue(Screen.isMainScreen());
        assertNotEquals(0xFFFFFF, rgb(render(), 100, 60));
    }
}
