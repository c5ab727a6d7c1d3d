package com.sun.kvem.preferences;

import com.sun.kvem.midp.SensorEventGenPanelTest;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.security.Keystore;
import com.sun.kvem.security.Policy;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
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
        JTabbedPane tabs = SensorEventGenPanelTest.all(w, JTabbedPane.class).get(0);
        return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
    }


    private static AbstractButton button(Container c, String text) {
        for (AbstractButton b : SensorEventGenPanelTest.all(c, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private Properties okAndRead(PreferencesWindow w) throws Exception {
        SwingUtilities.invokeAndWait(() -> button(w, "OK").doClick());
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file())) {
            p.load(in);
        }
        return p;
    }

    @Test
    void theNetworkPageSavesProxyAuthenticationAndHttpVersion() throws Exception {
        PreferencesWindow w = open();
        Container page = page(w, "Network");
        List<JTextField> fields = SensorEventGenPanelTest.all(page, JTextField.class); // host, port, https host, port, user, password
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(4, SensorEventGenPanelTest.all(w, JTabbedPane.class).get(0).getTabCount());
            assertEquals(button(page, "Use proxy server").getX(),
                    button(page, "Proxy authentication").getX(), "the rows line up");
            button(page, "Use proxy server").doClick();
            fields.get(0).setText("proxy.example");
            fields.get(1).setText("8080");
            button(page, "Proxy authentication").doClick();
            fields.get(4).setText("alice");
            fields.get(5).setText("secret");
            button(page, "HTTP/1.0").doClick();
        });
        Properties p = okAndRead(w);
        assertEquals("true", p.getProperty("proxy.use"));
        assertEquals("proxy.example", p.getProperty("http.proxyHost"));
        assertEquals("8080", p.getProperty("http.proxyPort"));
        assertEquals("true", p.getProperty("proxy.authentication"));
        assertEquals("alice", p.getProperty("proxy.userName"));
        assertEquals("secret", p.getProperty("proxy.password"));
        assertEquals("HTTP/1.0", p.getProperty("http.version"));
    }

    @Test
    void authenticationNeedsAHostAndPortAndTheUserFieldBothBoxes() throws Exception {
        PreferencesWindow w = open();
        Container page = page(w, "Network");
        List<JTextField> fields = SensorEventGenPanelTest.all(page, JTextField.class);
        AbstractButton proxyUse = button(page, "Use proxy server");
        AbstractButton auth = button(page, "Proxy authentication");
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(fields.get(0).isEnabled());
            proxyUse.doClick();
            fields.get(0).setText("proxy.example");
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
    void theDomainListFollowsThePolicyAndTheSavedDomainStays() throws Exception {
        PreferencesWindow w = open();
        @SuppressWarnings("unchecked")
        List<JComboBox<String>> combos = (List) SensorEventGenPanelTest.all(page(w, "Security"), JComboBox.class);
        JComboBox<String> policy = combos.get(0);
        JComboBox<String> domain = combos.get(1);
        String[] items = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            policy.setSelectedItem("JTWI");
            items[0] = domain.getItemAt(domain.getItemCount() - 1);
            domain.setSelectedItem("trusted");
        });
        assertEquals("maximum", items[0]);
        Properties p = okAndRead(w);
        assertEquals("JTWI", p.getProperty("security.policy"));
        assertEquals("trusted", p.getProperty("security.domain"));
        assertEquals(Keystore.getKeystoreTypes()[0], p.getProperty("keystore.type"));
        @SuppressWarnings("unchecked")
        JComboBox<String> reopened = SensorEventGenPanelTest.all(page(open(), "Security"), JComboBox.class).get(1);
        assertEquals("trusted", reopened.getSelectedItem());
        assertArrayEquals(new String[] {"untrusted", "trusted", "minimum", "maximum"},
                Policy.domainNamesForPolicy("JTWI"));
    }

    @Test
    void theSipPageSavesTheIdentity() throws Exception {
        PreferencesWindow w = open();
        List<JTextField> fields = SensorEventGenPanelTest.all(page(w, "SIP"), JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("Alice");
            fields.get(1).setText("sip:alice@127.0.0.1");
        });
        Properties p = okAndRead(w);
        assertEquals("Alice", p.getProperty("sip.display.name"));
        assertEquals("sip:alice@127.0.0.1", p.getProperty("sip.address"));
    }

    @Test
    void thePeriodicModeEnablesTheRateWithinTheDevicesRange() throws Exception {
        PreferencesWindow w = open("screen.refresh.rateRange", "5,20", "screen.refresh.rate", "50");
        Container page = page(w, "Performance");
        JSlider slider = SensorEventGenPanelTest.all(page, JSlider.class).get(0);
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
    void signAndManageCertificatesStartTheirTools() throws Exception {
        PreferencesWindow w = open();
        SwingUtilities.invokeAndWait(() -> {
            button(w, "Sign MIDlet").doClick();
            button(w, "Manage certificates").doClick();
        });
        for (String title : new String[] {"Sign MIDlet", "Manage certificates"}) {
            boolean shown = false;
            for (int i = 0; i < 50 && !shown; i++) {
                Thread.sleep(100);
                for (Frame f : Frame.getFrames()) {
                    shown |= f.isShowing() && title.equals(f.getTitle());
                }
            }
            assertTrue(shown, title);
        }
    }

    @Test
    void startSipServerAnswersARegisterOnLoopback() throws Exception {
        int port;
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        System.setProperty("sip.server.port", String.valueOf(port));
        PreferencesWindow w = open();
        SwingUtilities.invokeAndWait(() -> button(w, "Start SIP server").doClick());
        String request = "REGISTER sip:127.0.0.1 SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP 127.0.0.1:5070;branch=z9hG4bK1\r\n"
                + "From: <sip:alice@127.0.0.1>;tag=a1\r\nTo: <sip:alice@127.0.0.1>\r\n"
                + "Call-ID: c1@127.0.0.1\r\nCSeq: 1 REGISTER\r\nContent-Length: 0\r\n\r\n";
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            s.setSoTimeout(5000);
            byte[] out = request.getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), port));
            DatagramPacket in = new DatagramPacket(new byte[4096], 4096);
            s.receive(in);
            String response = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
            assertTrue(response.startsWith("SIP/2.0 200 OK\r\n"), response);
            assertTrue(response.contains("Via: SIP/2.0/UDP 127.0.0.1:5070;branch=z9hG4bK1\r\n"));
            assertTrue(response.contains("From: <sip:alice@127.0.0.1>;tag=a1\r\n"));
            assertTrue(response.contains("To: <sip:alice@127.0.0.1>;tag="));
            assertTrue(response.contains("Call-ID: c1@127.0.0.1\r\nCSeq: 1 REGISTER\r\n"));
        }
    }
}
