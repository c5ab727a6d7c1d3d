/*
 * Builds the contactless tab of the event generator window before each test and drives its tag
 * list, its Attach and Detach buttons and its tag file controls. vmEvents collects the VM event
 * lines a click prints, so each attach and detach is checked by the exact line it sends. Loading a
 * tag file is checked through LimeNDEFEmu's static file name and getIntData. A file known to be
 * missing is set first, so a changed reading can only come from the file the panel loaded.
 */
package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static com.sun.kvem.DeviceWindow.all;
import static com.sun.kvem.DeviceWindow.vmEvents;

import com.lge.ndef.LimeNDEFEmu;
import com.sun.kvem.DeviceWindow;
import com.sun.kvem.environment.ToolkitDirs;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LGContactlessEventGenPanelTest {

    private LGContactlessEventGenPanel panel;

    @BeforeEach
    void build() throws Exception {
        panel = DeviceWindow.eventGeneratorTab(LGContactlessEventGenPanel.class);
    }

    private AbstractButton button(String text) {
        return DeviceWindow.button(panel, text);
    }


    @Test
    void aSelectedTagIsAttachedAndDetachedByItsIndex() throws Exception {
        JList list = all(panel, JList.class).get(0);
        assertEquals(3, list.getModel().getSize());
        // Attach stays disabled until a tag is selected.
        assertFalse(button("Attach").isEnabled());

        // Selecting index 1 shows that tag's name and description in the text area, and the Attach
        // line then carries 1, the selected index.
        SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(1));
        assertEquals("MIFARE 4K\nA MIFARE Standard 4K card",
                all(panel, JTextArea.class).get(0).getText());

        assertEquals(List.of("VM event: 11 5000 1 0"),
                vmEvents(() -> button("Attach").doClick()));
        // The list is disabled while a tag is attached, and Detach enables it again.
        assertFalse(list.isEnabled());
        assertEquals(List.of("VM event: 11 5001 1 0"),
                vmEvents(() -> button("Detach").doClick()));
        assertTrue(list.isEnabled());
    }

    @Test
    void enterOrBrowseLoadsATagFile() throws Exception {
        File sample = new File(ToolkitDirs.APPDB + "ndefmessage.xml");
        JTextField field = all(panel, JTextField.class).get(0);
        // With a missing file, getIntData(1) reads 6, as checked further down; a reading of 4
        // therefore shows the sample file was loaded.
        LimeNDEFEmu.setFileName(ToolkitDirs.APPDB + "missing.xml");
        SwingUtilities.invokeAndWait(() -> {
            field.setText(sample.getPath());
            // A KEY_TYPED newline is handed to every key listener directly, standing for Enter
            // without real keyboard focus.
            KeyEvent enter = new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0,
                    KeyEvent.VK_UNDEFINED, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyTyped(enter);
            }
        });
        assertEquals(4, LimeNDEFEmu.getIntData(1));

        LimeNDEFEmu.setFileName(ToolkitDirs.APPDB + "missing.xml");
        assertEquals(6, LimeNDEFEmu.getIntData(1));
        // Browse opens a file chooser while doClick is still running on the event thread; this
        // timer fires on the event thread every 100 ms and approves the sample file in any showing
        // chooser, so the invokeAndWait below can return.
        Timer approve = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                List<JFileChooser> choosers = all(w, JFileChooser.class);
                if (w.isShowing() && !choosers.isEmpty()) {
                    choosers.get(0).setSelectedFile(sample);
                    choosers.get(0).approveSelection();
                }
            }
        });
        approve.start();
        SwingUtilities.invokeAndWait(() -> button("Browse...").doClick());
        // Stopped once the click returns, so it cannot approve a chooser opened later.
        approve.stop();

        assertEquals(4, LimeNDEFEmu.getIntData(1));
    }
}
