/*
 * Tests EMDevice on the SamplePhone skin through DeviceWindow: painting of the display and soft
 * button labels, clicks and PC keys arriving as "VM event" lines on System.out, the keyboard
 * handler's mappings, the shift-driven input mode icon and video frames from MMAPIVideoImages.
 * Device properties and the Screen are static, so a test that edits properties builds a new
 * EMDevice to pick them up. Static settings changed here are put back in finally blocks.
 */
package com.sun.kvem;

import static com.sun.kvem.DeviceWindow.vmEvents;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.midp.MIDPKeyboardHandler;
import com.sun.mmedia.MediaPlayer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The device view as MIDP builds it, on SamplePhone. */
public class EMDeviceTest {

    private DeviceWindow phone;

    @BeforeEach
    void open() throws Exception {
        // Building a DeviceWindow installs SamplePhone's properties afresh, replacing whatever an
        // earlier test removed or set.
        phone = new DeviceWindow("SamplePhone");
    }

    @AfterEach
    void close() throws Exception {
        phone.close();
    }

    @Test
    void theScreenPaintsItsDisplayAndSoftButtonLabels() throws Exception {
        // Soft button 0 lies at (2,184) 76x14 in the face at (20,30).
        ((ScreenImplMMAPI) Screen.getInstance()).setScreenSoftButtonLabel(0, "Menu", null);
        // Counts black pixels in the label area: x 22..97 is face 20 plus 2 for 76 columns, and y
        // 214..227 is face 30 plus 184 for 14 rows.
        int labelDots = 0;
        for (int x = 22; x < 98; x++) {
            for (int y = 214; y < 228; y++) {
                labelDots += phone.rgb(x, y) == 0 ? 1 : 0;
            }
        }
        assertEquals(0xFFFFFF, phone.rgb(100, 130), "display");
        // Only more than ten dark pixels are required, so the exact glyph shapes aren't pinned.
        assertTrue(labelDots > 10, "soft button label");
    }

    @Test
    void aClickOnASkinButtonReachesTheVm() throws Exception {
        // button.5=85,345,30,20; its character is '5' (53).
        assertEquals(List.of("VM event: 0 53 0 0", "VM event: 1 53 0 0"),
                vmEvents(() -> phone.click(95, 355)));
    }

    @Test
    void aButtonGivenAsARectangleUnderAnUnderscoreKeyIsTheKeyOfItsName() throws Exception {
        // The window from open() is closed here because close() will dispose the field, which now
        // holds the replacement.
        phone.close();
        // The override adds a 30x20 rectangle at (150,395); the click at (160,405) lies inside it,
        // and 57 is the code of '9'.
        phone = new DeviceWindow("SamplePhone", "button_9=150,395,30,20");
        assertEquals(List.of("VM event: 0 57 0 0", "VM event: 1 57 0 0"),
                vmEvents(() -> phone.click(160, 405)));
    }

    @Test
    void aSkinWithoutTheExternalPropertyHasOneScreen() throws Exception {
        // This edits the properties that open() installed, and the EMDevice built next reads them.
        Device.getProperties().remove("external");
        SwingUtilities.invokeAndWait(EMDevice::new);
        assertFalse(Screen.hasExternalScreen());
    }

    @Test
    void withIconsHiddenTheDisplayReachesTheFaceTopOnASkinWithoutPaintableRegionY()
            throws Exception {
        Device.getProperties().remove("screenPaintableRegion.y");
        SwingUtilities.invokeAndWait(EMDevice::new);
        // Icon status is static, so finally puts it back to 1 for the tests that follow.
        Screen.setShowIconsStatus(0);
        try {
            // A y of 0 means the display starts at the face's top edge.
            assertEquals(new Rectangle(0, 0, 160, 168),
                    Screen.getInstance().getDisplayBoundsInFace());
        } finally {
            Screen.setShowIconsStatus(1);
        }
    }

    @Test
    void aFaceUpdateRepaintsTheRegionAskedFor() throws Exception {
        BufferedImage shown = shownUpdates();
        ScreenImplMMAPI screen = (ScreenImplMMAPI) Screen.getInstance();
        // The square is drawn straight into the face image, so only the updateFace call below can
        // bring it onto shown.
        fillBlue(screen, 50, 100);
        // Face (50,100) to (59,109) maps to skin (70,130) to (79,139); (75,135) lies inside that
        // area.
        screen.updateFace(50, 100, 10, 10);
        // The face starts at (20,30) on the skin.
        assertEquals(0x0000FF, shown.getRGB(75, 135) & 0xFFFFFF);
    }

    @Test
    void aPeriodicRefreshOfLargePixelsRepaintsTheRegionAskedFor() throws Exception {
        // These are set before shownUpdates so the new device is built with 2x2 pixels and
        // periodic refresh.
        Device.setProperty("screenPixelRatio.x", "2");
        Device.setProperty("screenPixelRatio.y", "2");
        Device.setProperty("screen.refresh.mode", "periodic");
        BufferedImage shown = shownUpdates();
        ScreenImplMMAPI screen = (ScreenImplMMAPI) Screen.getInstance();
        fillBlue(screen, 50, 60);
        // The display starts 7 face pixels down; face pixel (50,60) is skin point (120,150).
        screen.updateDisplay(50, 53, 10, 10);
        assertEquals(0x0000FF, shown.getRGB(125, 155) & 0xFFFFFF);
    }

    /** A device on the installed properties whose screen updates are drawn into the image. */
    private static BufferedImage shownUpdates() throws Exception {
        BufferedImage shown = new BufferedImage(200, 420, BufferedImage.TYPE_INT_RGB);
        // Screen updates that draw through the device's getGraphics land in shown. This device is
        // never put in a window.
        SwingUtilities.invokeAndWait(() -> new EMDevice() {
            public Graphics getGraphics() {
                return shown.getGraphics();
            }
        });
        return shown;
    }

    /** A blue 10x10 square at the face pixel, drawn past the screen's update policy. */
    private static void fillBlue(ScreenImplMMAPI screen, int x, int y) {
        Graphics g = screen.getFaceImage().getGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(x, y, 10, 10);
        g.dispose();
    }

    @Test
    void aTypedPcKeyReachesTheVmByItsNameElseByItsCharacter() throws Exception {
        // The KEY_TYPED event adds no line. Only presses and releases appear: 97 for 'a' and 46
        // for '.'.
        assertEquals(List.of("VM event: 0 97 0 0", "VM event: 1 97 0 0",
                "VM event: 0 46 0 0", "VM event: 1 46 0 0"), vmEvents(() -> {
                    phone.type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
                    phone.type(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a');
                    phone.type(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'a');
                    phone.type(KeyEvent.KEY_PRESSED, KeyEvent.VK_PERIOD, '.');
                    phone.type(KeyEvent.KEY_RELEASED, KeyEvent.VK_PERIOD, '.');
                }));
    }

    @Test
    void aHeldPcKeyStopsRepeatingWhenReleased() throws Exception {
        // A held key comes as repeated presses; the repeats start 500 ms after a press.
        assertEquals(List.of("VM event: 0 97 0 0", "VM event: 0 97 0 0", "VM event: 1 97 0 0"),
                vmEvents(() -> {
                    phone.type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
                    phone.type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
                    phone.type(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'a');
                    try {
                        // The sleep runs inside the captured action and is longer than the 500 ms
                        // repeat delay. A repeat still pending after the release would print an
                        // extra press.
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }));
    }

    @Test
    void theHandlerAnswersTheVmWithMidpCodesAndTheDefaultGameKeys() {
        MIDPKeyboardHandler handler =
                (MIDPKeyboardHandler) KeyboardManager.getInstance().getKeyboardHandler();
        // Q gives 'q', 'Q' and '1': only '1' is a MIDP code. A's 'a', 'A' and '@' are none.
        assertEquals('1', handler.getMIDPCodeForHandlerCode(handler.getKeyCode("Q")));
        // None of A's characters is a MIDP code, so asking for one throws.
        assertThrows(IllegalArgumentException.class,
                () -> handler.getMIDPCodeForHandlerCode(handler.getKeyCode("A")));
        // Game A (9) is on Q when the device names no game.game_a key.
        assertEquals(handler.getKeyCode("Q"), handler.getKeyCodeForGameAction(9));
        assertEquals(9, handler.getGameActionForKeyCode(handler.getKeyCode("Q")));
    }

    @Test
    void shiftSwitchesTheInputModeIcon() throws Exception {
        // The inmode icon sits at (2,1) in the face at (20,30).
        assertEquals(0x2E8B57, phone.rgb(30, 36), "abc");
        // vmEvents only runs the shift press and release on the event thread here; its lines are
        // ignored.
        vmEvents(() -> {
            phone.type(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
            phone.type(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        });
        assertEquals(0x1E5AA0, phone.rgb(30, 36), "ABC");
        // With the mode switched, A gives 65, the code of 'A'.
        assertEquals(List.of("VM event: 0 65 0 0", "VM event: 1 65 0 0"), vmEvents(() -> {
            phone.type(KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'A');
            phone.type(KeyEvent.KEY_RELEASED, KeyEvent.VK_A, 'A');
        }));
    }

    @Test
    void aVideoFrameHandedOverIsDrawnAtThePlayersBoundsAndSnapshotted() throws Exception {
        ScreenImplMMAPI screen = (ScreenImplMMAPI) Screen.getInstance();
        // The stub player is visible, not full screen and unclipped, with its movie at (10,20)
        // sized 40x30.
        MediaPlayer player = new MediaPlayer() {
            public boolean isVisible() {
                return true;
            }

            public boolean isFullScreenMode() {
                return false;
            }

            public Rectangle getMovieBounds() {
                return new Rectangle(10, 20, 40, 30);
            }

            public Rectangle getClippingArea() {
                return null;
            }
        };
        // The frame is one blue 40x30 block, the size of the movie bounds.
        BufferedImage frame = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = frame.getGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 40, 30);
        screen.addMediaPlayer(player);
        try {
            MMAPIVideoImages.getInstance().setMovieFrame(player, frame);
            // The display starts at the face's origin (20,30) on the skin.
            DeviceWindow.waitFor(() -> phone.rgb(50, 65) == 0x0000FF, 2000);
            BufferedImage shot = ImageIO.read(screen.getImageAsStream(player, "png"));
            // (20,15) is the centre of the 40x30 frame.
            assertEquals(0x0000FF, shot.getRGB(20, 15) & 0xFFFFFF);
        } finally {
            // The player is removed in finally because the Screen outlives this test.
            screen.removeMediaPlayer(player);
        }
    }
}
