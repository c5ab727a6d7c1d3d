package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sun.kvem.Device;
import com.sun.kvem.EMDevice;
import com.sun.kvem.environment.ToolkitDirs;
import com.sun.kvem.externalevents.SystemStatePanel;
import com.sun.kvem.plaf.LG.LGTabbedPaneUI;
import java.awt.Component;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The External Event Generator window as MIDP opens it, on SampleFlip. */
public class ExternalEventGeneratorWinTest {

    /** SampleFlip as MIDP builds it, then the window, which is built once. */
    public static JFrame window() throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(
                ToolkitDirs.DEVICES + "SampleFlip/SampleFlip.properties")) {
            p.load(in);
        }
        p.setProperty("kvem.device.name", "SampleFlip");
        Device.setProperties(p);
        JFrame[] window = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            new EMDevice();
            window[0] = ExternalEventGeneratorWin.getWindow();
        });
        return window[0];
    }

    private static JTabbedPane tabs() throws Exception {
        return SensorEventGenPanelTest.all(window(), JTabbedPane.class).get(0);
    }

    /** The window's tab of the type. */
    public static <T extends Component> T tab(Class<T> type) throws Exception {
        JTabbedPane tabs = tabs();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (type.isInstance(tabs.getComponentAt(i))) {
                return type.cast(tabs.getComponentAt(i));
            }
        }
        throw new AssertionError(type);
    }

    @Test
    void theWindowHasATabForEachEventGeneratorPaintedTheLgWay() throws Exception {
        JTabbedPane tabs = tabs();

        assertInstanceOf(LGTabbedPaneUI.class, tabs.getUI());
        assertEquals(3, tabs.getTabCount());
        assertEquals("System states", tabs.getTitleAt(0));
        assertInstanceOf(SystemStatePanel.class, tabs.getComponentAt(0));
        assertEquals("Sensors", tabs.getTitleAt(1));
        assertInstanceOf(SensorEventGenPanel.class, tabs.getComponentAt(1));
        assertEquals("Contactless", tabs.getTitleAt(2));
        assertInstanceOf(LGContactlessEventGenPanel.class, tabs.getComponentAt(2));
        assertSame(window(), ExternalEventGeneratorWin.getWindow());
    }
}
