package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lge.ndef.LimeNDEFEmu;
import com.sun.kvem.EMDeviceTest;
import com.sun.kvem.environment.ToolkitDirs;
import java.awt.Window;
import java.io.File;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LGContactlessEventGenPanelTest {

    private LGContactlessEventGenPanel panel;

    @BeforeEach
    void build() throws Exception {
        panel = ExternalEventGeneratorWinTest.tab(LGContactlessEventGenPanel.class);
    }

    private JButton button(String text) {
        for (JButton b : SensorEventGenPanelTest.all(panel, JButton.class)) {
            if (b.getText().equals(text)) {
                return b;
            }
        }
        throw new AssertionError(text);
    }


    @Test
    void aSelectedTagIsAttachedAndDetachedByItsIndex() throws Exception {
        JList list = SensorEventGenPanelTest.all(panel, JList.class).get(0);
        assertEquals(3, list.getModel().getSize());
        assertFalse(button("Attach").isEnabled());

        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        assertEquals("MIFARE 4K\nA MIFARE Standard 4K card",
                SensorEventGenPanelTest.all(panel, JTextArea.class).get(0).getText());

        assertEquals(List.of("VM event: 11 5000 1 0"),
                EMDeviceTest.vmEvents(() -> button("Attach").doClick()));
        assertFalse(list.isEnabled());
        assertEquals(List.of("VM event: 11 5001 1 0"),
                EMDeviceTest.vmEvents(() -> button("Detach").doClick()));
        assertTrue(list.isEnabled());
    }

    @Test
    void browseLoadsATagFile() throws Exception {
        File sample = new File(ToolkitDirs.APPDB + "ndefmessage.xml");
        LimeNDEFEmu.setFileName(ToolkitDirs.APPDB + "missing.xml");
        assertEquals(6, LimeNDEFEmu.getIntData(1));
        Timer approve = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                List<JFileChooser> choosers = SensorEventGenPanelTest.all(w, JFileChooser.class);
                if (w.isShowing() && !choosers.isEmpty()) {
                    choosers.get(0).setSelectedFile(sample);
                    choosers.get(0).approveSelection();
                }
            }
        });
        approve.start();
        SwingUtilities.invokeAndWait(() -> button("Browse...").doClick());
        approve.stop();

        assertEquals(4, LimeNDEFEmu.getIntData(1));
    }
}
