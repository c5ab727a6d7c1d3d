/*
 * Opens PreferencesWindow on a preferences file in a temporary folder, reaching its tabs by title
 * and its buttons by label. It checks which controls are enabled and which properties the OK
 * button writes. A test may seed the file with key, value pairs first, and reopening the same file
 * shows what was kept.
 */
package com.sun.kvem.preferences;

import static com.sun.kvem.DeviceWindow.all;
import static com.sun.kvem.DeviceWindow.button;
import static com.sun.kvem.DeviceWindow.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.security.Keystore;
import com.sun.kvem.util.ResourceLabel;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesWindowTest {

    @TempDir
    File dir;

    private File file() {
        return new File(dir, "preferences.properties");
    }

    /** A window on the saved key, value pairs, or on the file as it is when none is given. */
    private PreferencesWindow open(String... saved) throws Exception {
        Properties p = new Properties();
        for (int i = 0; i < saved.length; i += 2) {
            p.setProperty(saved[i], saved[i + 1]);
        }
        // With no pairs given, nothing is written, and the window reads whatever file is already
        // there, if any.
        if (saved.length > 0) {
            try (OutputStream out = new FileOutputStream(file())) {
                p.store(out, null);
            }
        }
        PreferencesWindow[] w = new PreferencesWindow[1];
        SwingUtilities.invokeAndWait(() -> w[0] = new PreferencesWindow(file()));
        return w[0];
    }

    /** The page of the tab with the given title. */
    private static Container page(PreferencesWindow w, String title) {
        JTabbedPane tabs = all(w, JTabbedPane.class).get(0);
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }

    private Properties okAndRead(PreferencesWindow w) throws Exception {
        // The file is read as soon as the click's task ends, so OK is expected to have written it
        // within that task.
        SwingUtilities.invokeAndWait(() -> button(w, "OK").doClick());
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            p.load(in);
        }
        return p;
    }

    @Test
    void authenticationNeedsAHostAndPortAndTheUserFieldBothBoxes() throws Exception {
        PreferencesWindow w = open();
        Container page = page(w, "Network");
        // The Network page's text fields are used by position: host at 0, port at 1 and the user
        // field at 4.
        List<JTextField> fields = all(page, JTextField.class);
        AbstractButton proxyUse = button(page, "Use proxy server");
        AbstractButton auth = button(page, "Proxy authentication");
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(fields.get(0).isEnabled());
            proxyUse.doClick();
            fields.get(0).setText("proxy.example");
            // A host alone is not enough; authentication becomes available only once the port is
            // filled in too. Turning the proxy off disables authentication and the user field
            // again.
            assertFalse(auth.isEnabled(), "a host with an empty port");
            fields.get(1).setText("8080");
            assertTrue(auth.isEnabled());
            assertFalse(fields.get(4).isEnabled(), "auth not checked");
            auth.doClick();
            assertTrue(fields.get(4).isEnabled());
            proxyUse.doClick();
            assertFalse(auth.isEnabled());
            assertFalse(fields.get(4).isEnabled(), "proxy off");
        });
    }

    @Test
    void aSecondWindowLeavesTheFirstsPagesWhole() throws Exception {
        PreferencesWindow w = open();
        // A second window on the same file is built and dropped. The first window must still have
        // 7 labels on Network and 2 on SIP, and its policy box must still refill its domain box.
        open();
        assertEquals(7, all(page(w, "Network"), ResourceLabel.class).size());
        assertEquals(2, all(page(w, "SIP"), ResourceLabel.class).size());
        @SuppressWarnings("unchecked")
        List<JComboBox<String>> combos = (List) all(page(w, "Security"), JComboBox.class);
        SwingUtilities.invokeAndWait(() -> combos.get(0).setSelectedItem("JTWI"));
        assertEquals("untrusted", combos.get(1).getItemAt(0));
    }

    @Test
    void theDomainListFollowsThePolicyAndTheSavedDomainStays() throws Exception {
        PreferencesWindow w = open();
        @SuppressWarnings("unchecked")
        List<JComboBox<String>> combos = (List) all(page(w, "Security"), JComboBox.class);
        JComboBox<String> policy = combos.get(0);
        JComboBox<String> domain = combos.get(1);
        String[] items = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            policy.setSelectedItem("JTWI");
            // The last item is read inside the task, right after the policy change refilled the
            // domain box; under JTWI it is maximum.
            items[0] = domain.getItemAt(domain.getItemCount() - 1);
            domain.setSelectedItem("trusted");
        });
        assertEquals("maximum", items[0]);
        Properties p = okAndRead(w);
        assertEquals("JTWI", p.getProperty("security.policy"));
        assertEquals("trusted", p.getProperty("security.domain"));
        // No keystore type was chosen, so the first type Keystore offers is the one saved.
        assertEquals(Keystore.getKeystoreTypes()[0], p.getProperty("keystore.type"));
        @SuppressWarnings("unchecked")
        JComboBox<String> reopened = all(page(open(), "Security"), JComboBox.class).get(1);
        assertEquals("trusted", reopened.getSelectedItem());
    }

    @Test
    void thePeriodicModeEnablesTheRateWithinTheDevicesRange() throws Exception {
        // The device allows rates from 5 to 20 and the saved rate is 50. The slider takes the
        // range's bounds, and a rate outside them becomes the maximum, 20.
        PreferencesWindow w = open("screen.refresh.rateRange", "5,20", "screen.refresh.rate", "50");
        Container page = page(w, "Performance");
        JSlider slider = all(page, JSlider.class).get(0);
        assertEquals(5, slider.getMinimum());
        assertEquals(20, slider.getMaximum());
        assertEquals(20, slider.getValue(), "out of range takes the maximum");
        assertFalse(slider.isEnabled());
        SwingUtilities.invokeAndWait(() -> button(page, "Periodic").doClick());
        assertTrue(slider.isEnabled());
        Properties p = okAndRead(w);
        assertEquals("periodic", p.getProperty("screen.refresh.mode"));
        assertEquals("20", p.getProperty("screen.refresh.rate"));
    }

    @Test
    void aSavedModeNoButtonStandsForIsSavedAsTheSelectedDefault() throws Exception {
        // fast has no button of its own, so the window selects the default mode and OK saves
        // default.
        Properties p = okAndRead(open("screen.refresh.mode", "fast"));
        assertEquals("default", p.getProperty("screen.refresh.mode"));
    }

    @Test
    void signAndManageCertificatesStartTheirTools() throws Exception {
        PreferencesWindow w = open();
        SwingUtilities.invokeAndWait(() -> {
            button(w, "Sign MIDlet").doClick();
            button(w, "Manage certificates").doClick();
        });
        for (String title : new String[] {"Sign MIDlet", "Manage certificates"}) {
            assertNotNull(showing(Frame.class, f -> title.equals(f.getTitle())), title);
        }
    }

    @Test
    void startSipServerOpensItsPortOnLoopback() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free loopback UDP port. That socket is closed
        // again, and the port number is passed to the server through sip.server.port.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        System.setProperty("sip.server.port", String.valueOf(port));
        try {
            PreferencesWindow w = open();
            SwingUtilities.invokeAndWait(() -> button(w, "Start SIP server").doClick());
            // The bind must fail once the server holds the port. The property is cleared in
            // finally so it does not stay set for later tests.
            assertThrows(BindException.class, () -> new DatagramSocket(port,
                    InetAddress.getLoopbackAddress()).close());
        } finally {
            System.clearProperty("sip.server.port");
        }
    }
}
