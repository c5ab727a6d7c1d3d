/*
 * Starts the emulator for each test on its own thread, through reflection in a fresh class loader.
 * Each test then drives the emulator's window menus and toolbar and reads back three things: the
 * lines the run printed, the files it made in the temporary toolkit home, and static values read
 * through that loader. A Run returns only after its device frame shows and its VM argv line has
 * been printed, so tests can read the argument line at once. System.out is swapped for a buffer
 * before each test and restored after every live run is closed. The VM event and argv lines of all
 * runs therefore land in one buffer that tests search by substring.
 */
package com.sun.kvem.midp;

import static com.sun.kvem.DeviceWindow.all;
import static com.sun.kvem.DeviceWindow.button;
import static com.sun.kvem.DeviceWindow.showing;
import static com.sun.kvem.DeviceWindow.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.preferences.PreferencesWindow;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The emulator's jobs, each through MIDP.run as EmulatorLauncher calls it. A run gets a class
 * loader of its own over the built classes, as it gets a JVM of its own when a user starts it:
 * MIDP keeps the state of its one run in statics. The runs' toolkit folder is a temporary one whose
 * lib, devices and apps are the project's, so the storage and captures they make stay out of
 * toolkit/.
 */
class MIDPTest {

    /**
     * JUnit makes a new folder for each test; it serves as kvem.home for every run's ToolkitDirs.
     */
    @TempDir
    File home;

    /**
     * Holds everything printed during the test, read by vmArgv and by the VM event asserts.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private PrintStream out;

    /**
     * Each Run adds itself here, so closeAll can close runs that a failing test left open.
     */
    private final List<Run> runs = new ArrayList<Run>();

    @BeforeEach
    void toolkitAndOutput() throws Exception {
        // Symbolic links expose the project's lib, devices and apps without copying them, and link
        // creation fails where the file system has no links.
        for (String dir : new String[] {"lib", "devices", "apps"}) {
            Files.createSymbolicLink(new File(home, dir).toPath(),
                    new File("toolkit", dir).getAbsoluteFile().toPath());
        }
        // appdb starts empty, so the storage, lock and temporary folders a run creates can be
        // checked by their presence.
        new File(home, "appdb").mkdir();
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @AfterEach
    void closeAll() throws Exception {
        try {
            for (Run run : runs) {
                // Only runs whose thread still lives are closed; one ended by Exit or an earlier
                // close has no frame left to close.
                if (run.thread.isAlive()) {
                    run.close();
                }
            }
        } finally {
            // Restored in finally, so output goes back to the console even when closing a run
            // fails.
            System.setOut(out);
        }
    }

    /** One emulator run on the device with the sample JAD and the key, value pairs added. */
    private final class Run {
        final ClassLoader loader;
        final Properties p;
        final Thread thread;
        /**
         * Stays -1 until run returns; it is written on the run's thread and read on the test
         * thread.
         */
        volatile int rc = -1;

        Run(String device, File preferences, String... keyValues) throws Exception {
            // The platform loader as parent means every toolkit class, statics included, is loaded
            // anew from target/classes for this run instead of being shared with the test's own
            // copies.
            loader = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()},
                    ClassLoader.getPlatformClassLoader());
            System.setProperty("kvem.home", home.getPath());
            try {
                // forName with initialize true runs ToolkitDirs' static initialization now, while
                // kvem.home names the temporary home; the property is cleared in finally, so it
                // does not carry over to the next run.
                Class.forName("com.sun.kvem.environment.ToolkitDirs", true, loader);
            } finally {
                System.clearProperty("kvem.home");
            }
            // The run's properties come from EmulatorLauncher.properties for the device and
            // preferences file, and the test's pairs are set over them, replacing any same key.
            p = (Properties) loader.loadClass("com.sun.kvem.environment.EmulatorLauncher")
                    .getMethod("properties", String.class, File.class)
                    .invoke(null, device, preferences);
            for (int i = 0; i < keyValues.length; i += 2) {
                p.setProperty(keyValues[i], keyValues[i + 1]);
            }
            Object midp = loader.loadClass("com.sun.kvem.midp.MIDP").getConstructor().newInstance();
            String[] argv = {"-descriptor", new File(home, "apps/Hello.jad").getPath()};
            // run returns only when the emulator ends, so it needs its own thread; a reflective
            // failure is rethrown there and leaves rc at -1.
            thread = new Thread(() -> {
                try {
                    rc = (Integer) midp.getClass().getMethod("run", Properties.class,
                            String[].class).invoke(midp, p, argv);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
            runs.add(this);
            thread.start();
            // Waits up to 10 s for both the visible frame and this run's argv line.
            waitFor(() -> frame() != null && frame().isShowing() && vmArgv() != null, 10000);
        }

        /** The emulator window. */
        JFrame frame() {
            for (Frame f : Frame.getFrames()) {
                // A frame matches by class-name suffix and by this run's loader, because each run
                // loads its own frame class and two runs may show at once.
                if (f.getClass().getName().endsWith("MIDP$DeviceFrame")
                        && f.getClass().getClassLoader() == loader) {
                    return (JFrame) f;
                }
            }
            return null;
        }

        /** The VM argument list the run printed. */
        String vmArgv() {
            for (String line : printed.toString().split("\n")) {
                // A line counts only when it names this run's descriptor and the storage root
                // taken from its properties.
                if (line.startsWith("VM argv: ") && line.contains(" -descriptor "
                        + new File(home, "apps/Hello.jad").getPath())
                        && line.contains("storage_root=" + storageRoot() + " ")) {
                    // The appended space lets tests match every option, the last one included,
                    // with a space on each side.
                    return line + " ";
                }
            }
            return null;
        }

        private String storageRoot() {
            // With no storage.root property, the expected text is storage_root= followed directly
            // by a space.
            return p.getProperty("storage.root", "");
        }

        /** What the run's VM stand-in answers, e.g. the current Screen. */
        Object call(String className, String method) throws Exception {
            // Invokes a static no-argument method on the class as loaded by this run's loader, so
            // it reads that run's statics.
            return loader.loadClass(className).getMethod(method).invoke(null);
        }

        /** Closes the window as its close button does; the run's exit code. */
        int close() throws Exception {
            JFrame f = frame();
            // WINDOW_CLOSING is dispatched on the event thread as the close button would send it;
            // the test then waits up to 10 s and fails if run has not returned.
            SwingUtilities.invokeAndWait(() ->
                    f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
            thread.join(10000);
            assertFalse(thread.isAlive());
            return rc;
        }
    }

    private static JMenuItem item(JFrame frame, String menu, String text) {
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            JMenu m = frame.getJMenuBar().getMenu(i);
            // The inner loop runs only for the menu titled menu; the null check skips entries such
            // as separators, for which getItem returns null.
            for (int j = 0; menu.equals(m.getText()) && j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && text.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        throw new AssertionError("no item " + menu + " > " + text);
    }

    private static void click(AbstractButton b) throws Exception {
        // doClick runs on the event thread, and the call waits until it has finished.
        SwingUtilities.invokeAndWait(b::doClick);
    }

    @Test
    void theMenusPauseAndResumeOpenTheEventGeneratorKeepOnTopShowAboutAndExitEndsTheRun() throws Exception {
        Run run = new Run("SamplePhone", new File(home, "none"));
        JFrame frame = run.frame();
        for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
            assertEquals("LGMenuUI", frame.getJMenuBar().getMenu(i).getUI().getClass()
                    .getSimpleName());
        }
        // Pause and Resume each print their own VM event line, and the Pause item can still be
        // found after Resume.
        click(item(frame, "MIDlet", "Pause"));
        assertTrue(printed.toString().contains("VM event: 11 1 0 0\n"));
        click(item(frame, "MIDlet", "Resume"));
        assertTrue(printed.toString().contains("VM event: 11 2 0 0\n"));
        assertNotNull(item(frame, "MIDlet", "Pause"));

        click(item(frame, "MIDlet", "External event generator"));
        // The generator window is told apart from the device frame by its SamplePhone title; its
        // tabbed pane holds three tabs.
        JFrame generator = showing(JFrame.class,
                f -> f != frame && "SamplePhone".equals(f.getTitle()));
        assertEquals(3, all(generator, JTabbedPane.class).get(0).getTabCount());

        click(item(frame, "View", "Always on top"));
        assertTrue(frame.isAlwaysOnTop());
        click(item(frame, "View", "Always on top"));
        assertFalse(frame.isAlwaysOnTop());

        // invokeLater, so the test thread is not held until the about dialog is dismissed; the
        // test finds the dialog and presses its OK.
        SwingUtilities.invokeLater(item(frame, "Help", "About the emulator")::doClick);
        JDialog about = showing(JDialog.class, d -> "About the emulator".equals(d.getTitle()));
        click(button(about, "OK"));
        waitFor(() -> !about.isShowing(), 5000);

        // The in.use lock under the device's appdb folder exists while the run lives, and Exit
        // removes it, ends run with 0 and prints its own VM event.
        File lock = new File(home, "appdb/SamplePhone/in.use");
        assertTrue(lock.exists());
        click(item(frame, "MIDlet", "Exit"));
        run.thread.join(10000);
        assertEquals(0, run.rc);
        assertTrue(printed.toString().contains("VM event: 11 3 0 0\n"));
        assertFalse(lock.exists());
    }

    @Test
    void doubleScreenShowsTheScreenAtTwiceItsSizeAndCaptureWritesTheDisplay() throws Exception {
        Run run = new Run("SamplePhone", new File(home, "none"));
        click(item(run.frame(), "MIDlet", "Double screen size"));
        JFrame twice = showing(JFrame.class, f -> "Double screen size".equals(f.getTitle()));
        JComponent pane = (JComponent) twice.getContentPane().getComponent(0);
        // The double-size frame's first component measures 320 by 400; its centre pixel, masked to
        // the 24 RGB bits, must be white.
        assertEquals(new Dimension(320, 400), pane.getSize());
        BufferedImage image = new BufferedImage(320, 400, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> pane.paint(image.getGraphics()));
        assertEquals(0xFFFFFF, image.getRGB(160, 200) & 0xFFFFFF, "the display's background");

        // The first capture goes to home/session; setting general.screen.capture.dir on the run's
        // live properties sends the second capture to captures, and each folder ends up with
        // exactly one PNG of 160 by 168.
        click(item(run.frame(), "MIDlet", "Screen capture"));
        File chosen = new File(home, "captures");
        run.p.setProperty("general.screen.capture.dir", chosen.getPath());
        click(item(run.frame(), "MIDlet", "Screen capture"));
        for (File dir : new File[] {new File(home, "session"), chosen}) {
            File[] shots = dir.listFiles();
            assertEquals(1, shots.length);
            assertTrue(shots[0].getName().matches("SCREEN_SHOT_.*\\.png"));
            BufferedImage shot = ImageIO.read(shots[0]);
            assertEquals(new Dimension(160, 168), new Dimension(shot.getWidth(), shot.getHeight()));
        }
        assertEquals(0, run.close());
    }

    @Test
    void theWebEmulatorHasItsTitleAndPlaceAndNoMidletMenuAndClosingEndsTheRun()
            throws Exception {
        // With kvem.webemulator on, the frame takes its title from the title property, and
        // top_right places it 20 pixels from the screen's top and right edges.
        Run run = new Run("SamplePhone", new File(home, "none"), "kvem.webemulator", "true",
                "kvem.webemulator.frame.title", "Web phone",
                "kvem.webemulator.frame.alignment", "top_right");
        JFrame frame = run.frame();
        assertEquals("Web phone", frame.getTitle());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(new Point(screen.width - frame.getWidth() - 20, 20), frame.getLocation());
        // Only two menus remain, View first, so the MIDlet menu is absent.
        assertEquals(2, frame.getJMenuBar().getMenuCount());
        assertEquals("View", frame.getJMenuBar().getMenu(0).getText());
        assertNotNull(item(frame, "Help", "About the web emulator"));

        assertEquals(0, run.close());
        assertFalse(new File(home, "appdb/SamplePhone/in.use").exists());
    }

    @Test
    void theFlipToolbarOpensAndClosesTheFlip() throws Exception {
        Run run = new Run("SampleFlip", new File(home, "none"));
        AbstractButton open = button(run.frame(), "Open the flip");
        AbstractButton close = button(run.frame(), "Close the flip");
        // Open starts disabled because the flip starts open; closing the flip makes
        // Screen.isMainScreen false and swaps which button is enabled.
        assertFalse(open.isEnabled());
        click(close);
        assertEquals(false, run.call("com.sun.kvem.Screen", "isMainScreen"));
        assertTrue(open.isEnabled());
        assertFalse(close.isEnabled());
        click(open);
        assertEquals(true, run.call("com.sun.kvem.Screen", "isMainScreen"));

        // At the VM's start the External Event Generator opens beside the window.
        JFrame generator = showing(JFrame.class,
                f -> f != run.frame() && "SampleFlip".equals(f.getTitle()));
        JTabbedPane tabs = all(generator, JTabbedPane.class).get(0);
        assertEquals("LGTabbedPaneUI", tabs.getUI().getClass().getSimpleName());
        assertEquals(0, run.close());
    }

    @Test
    void theVmArgumentsFollowTheProperties() throws Exception {
        // A proxy host and port are given while proxy.use is false, so no proxy option may be
        // passed; the locale fr_FR is expected as fr-FR, and the trace flags are expected after
        // the descriptor in this order.
        Run run = new Run("SamplePhone", new File(home, "none"), "proxy.use", "false",
                "http.proxyHost", "proxy.example", "http.proxyPort", "8080",
                "heap.size", "2048", "storage.root", "mine", "microedition.locale", "fr_FR",
                "kvem.trace.gc", "true", "kvem.trace.all", "true");
        String argv = run.vmArgv();
        assertFalse(argv.contains("-Dcom.sun.midp.io.http.proxy="), "proxy.use is off");
        assertTrue(argv.contains(" -Dcom.sun.midp.io.http.force_non_persistent=true "));
        assertTrue(argv.contains(" -heapsize 2048kB "));
        assertTrue(argv.contains(" -Dsystem.storage_root=mine "));
        assertTrue(argv.contains(" -Dmicroedition.locale=fr-FR "));
        assertTrue(argv.endsWith("/Hello.jad -tracegarbagecollection -traceall "), argv);
        assertEquals(0, run.close());
        // When storage.root names a storage, the device's own appdb folder is never created.
        assertFalse(new File(home, "appdb/SamplePhone").exists(), "a storage of the user's own");
    }

    @Test
    void aProxyWithoutAPortIsPassedAndTheDebugLogHidesItsCredentials() throws Exception {
        // System.err is captured and kvem.debug set to 3 before the run, so the logged properties
        // land in log; both are restored in finally.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        System.setProperty("kvem.debug", "3");
        try {
            Run run = new Run("SamplePhone", new File(home, "none"), "proxy.use", "true",
                    "http.proxyHost", "proxy.example", "proxy.authentication", "true",
                    "proxy.userName", "alice", "proxy.password", "secret");
            // A host with no port yields the option ending in a bare colon.
            assertTrue(run.vmArgv().contains(" -Dcom.sun.midp.io.http.proxy=proxy.example: "));
            assertEquals(0, run.close());
        } finally {
            System.clearProperty("kvem.debug");
            System.setErr(err);
        }
        // The properties are logged, but neither the proxy user name nor the password appears in
        // the log.
        assertTrue(log.toString().contains("Properties = "));
        assertFalse(log.toString().contains("secret"));
        assertFalse(log.toString().contains("alice"));
    }

    @Test
    void anOverTheAirRunPassesItsAddressAndNoSecurityDomain() throws Exception {
        // With jammode set, the address is passed as ams.url and no -domain option appears,
        // although security.domain is set.
        Run run = new Run("SamplePhone", new File(home, "none"),
                "jammode", "http://127.0.0.1/Hello.jad", "security.domain", "trusted");
        String argv = run.vmArgv();
        assertTrue(argv.contains(" -Dams.url=http://127.0.0.1/Hello.jad "), argv);
        assertFalse(argv.contains(" -domain "), argv);
        assertEquals(0, run.close());
    }

    @Test
    void aSecondEmulatorOnTheDeviceGetsATemporaryStorageRemovedAtItsExit() throws Exception {
        Run first = new Run("SamplePhone", new File(home, "none"));
        Run second = new Run("SamplePhone", new File(home, "none"));
        // The second run on a device gets temp.SamplePhone1 as its storage root, in a folder
        // removed when it closes, while the first run's lock stays until the first run closes.
        assertTrue(second.vmArgv().contains(" -Dsystem.storage_root=temp.SamplePhone1 "));
        File temp = new File(home, "appdb/temp.SamplePhone1");
        assertTrue(temp.isDirectory());
        assertEquals(0, second.close());
        assertFalse(temp.exists());
        File lock = new File(home, "appdb/SamplePhone/in.use");
        assertTrue(lock.exists(), "the first emulator's");
        assertEquals(0, first.close());
        assertFalse(lock.exists());
    }

    @Test
    void preferencesSavedByThePreferencesWindowReachTheNextStart() throws Exception {
        // PreferencesWindow writes this file on OK, and the next Run reads it through
        // EmulatorLauncher.properties.
        File saved = new File(home, "preferences.properties");
        PreferencesWindow[] w = new PreferencesWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            w[0] = new PreferencesWindow(saved);
            JTabbedPane tabs = all(w[0], JTabbedPane.class).get(0);
            Container network = (Container) tabs.getComponentAt(tabs.indexOfTab("Network"));
            // Indexes follow the order in which all finds the Network tab's text fields.
            List<JTextField> fields = all(network, JTextField.class);
            button(network, "Use proxy server").doClick();
            fields.get(0).setText("proxy.example");
            fields.get(1).setText("8080");
            // An HTTPS host with its port left empty.
            fields.get(2).setText("proxy.example");
            button(network, "Proxy authentication").doClick();
            fields.get(4).setText("alice");
            fields.get(5).setText("secret");
            // HTTP/1.0 turns chunked transfer off, seen below as use_chunks=false.
            button(network, "HTTP/1.0").doClick();
            List<JComboBox> combos = all((Container) tabs.getComponentAt(
                    tabs.indexOfTab("Security")), JComboBox.class);
            // The second combo's trusted choice appears below as -domain trusted.
            combos.get(0).setSelectedItem("JTWI");
            combos.get(1).setSelectedItem("trusted");
            all((Container) tabs.getComponentAt(tabs.indexOfTab("SIP")), JTextField.class)
                    .get(1).setText("sip:alice@127.0.0.1");
            button((Container) tabs.getComponentAt(tabs.indexOfTab("Performance")), "Periodic")
                    .doClick();
            button(w[0], "OK").doClick();
        });

        Run run = new Run("SamplePhone", saved);
        String argv = run.vmArgv();
        assertTrue(argv.contains(" -Dcom.sun.midp.io.http.proxy=proxy.example:8080 "), argv);
        // The HTTPS host with no port is passed with a bare colon.
        assertTrue(argv.contains(" -Dmicroedition.http_proxy=proxy.example: "));
        assertTrue(argv.contains(" -Dcom.sun.midp.io.http.proxy_authentication=alice:secret "));
        assertTrue(argv.contains(" -Dcom.sun.midp.io.http.use_chunks=false "));
        assertTrue(argv.contains(" -domain trusted "));
        assertTrue(argv.contains(" -Dsip.address=sip:alice@127.0.0.1 "));
        // Periodic on the Performance tab makes the run's Screen use PeriodicFaceUpdatePolicy.
        Object screen = run.call("com.sun.kvem.Screen", "getInstance");
        assertEquals("PeriodicFaceUpdatePolicy", screen.getClass().getMethod(
                "getScreenUpdatePolicy").invoke(screen).getClass().getSimpleName());
        assertEquals(0, run.close());
    }
}
