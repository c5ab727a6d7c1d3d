/*
 * Drives the system state tab of the event generator window through its Swing controls and checks
 * what lands in the shared SystemStatesProperties store and in the Device properties. The panel is
 * built once for the class, so both tests act on the same components and store. Control actions
 * run on the event thread through invokeAndWait before the store is read. Fields are found by the
 * titled border of their parent, matched against the resource string for a header key.
 */
package com.sun.kvem.externalevents;

import static com.sun.kvem.DeviceWindow.all;
import static com.sun.kvem.DeviceWindow.button;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.kvem.Device;
import com.sun.kvem.DeviceWindow;
import com.sun.kvem.util.ToolkitResources;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SystemStatePanelTest {

    /**
     * Taken from the static accessor, so the values the panel writes can be read here without a
     * reference from the panel.
     */
    private final SystemStatesProperties states = SystemStatesProperties.getSystemStatesPropsObj();

    private static SystemStatePanel panel;

    /** The tab as the event generator window builds it, on SampleFlip. */
    @BeforeAll
    static void open() throws Exception {
        panel = DeviceWindow.eventGeneratorTab(SystemStatePanel.class);
    }

    /** The field under the titled border of the header, as the user finds it. */
    private JTextField field(String header) {
        // The first text field whose parent carries a TitledBorder titled with the localized
        // header text is returned.
        for (JTextField f : all(panel, JTextField.class)) {
            Border b = ((JComponent) f.getParent()).getBorder();
            if (b instanceof TitledBorder
                    && ((TitledBorder) b).getTitle().equals(ToolkitResources.getString(header))) {
                return f;
            }
        }
        // The header key is the failure message, so a missing field names the resource it was
        // looked up by.
        throw new AssertionError(header);
    }

    private static void type(JTextField f, String text) {
        // Selecting everything first makes the text become exactly the given string, as a user
        // retyping the field would.
        f.selectAll();
        f.replaceSelection(text);
    }


    @Test
    void eachControlWritesItsKeys() throws Exception {
        // One control can write several keys: the network button sets both rat keys, and the MCC
        // field sets three keys, as the asserts below check.
        SwingUtilities.invokeAndWait(() -> {
            button(panel, "GSM").doClick();
            button(panel, "FALSE").doClick();
            JSpinner imei = all(panel, JSpinner.class).get(0);
            // The spinner is stepped once; the resulting IMEI must appear both in the store and in
            // the Device properties.
            imei.setValue(imei.getNextValue());
            JTextField mcc = field("LG_SYSTEM_PANEL_MCC_HEADER");
            type(mcc, "310");
            // postActionEvent fires the field's action listeners as Enter would, which is what
            // commits the typed value.
            mcc.postActionEvent();
        });

        assertEquals("GSM", states.get("com.lge.net.rat"));
        assertEquals("GSM", states.get("com.3g.net.rat"));
        assertEquals("FALSE", states.get("com.lge.net.isonhomeplmn"));
        assertEquals("35030526000001100", states.get("com.lge.imei"));
        assertEquals("35030526000001100", Device.getProperty("com.lge.imei"));
        assertEquals("310", states.get("com.lge.net.mcc"));
        assertEquals("310", states.get("com.lge.net.hmcc"));
        assertEquals("310", states.get("com.3g.net.roaming.mcc"));
    }

    @Test
    void aValueFailingTheFieldsCheckNeverReachesTheStore() throws Exception {
        JTextField cellId = field("LG_SYSTEM_PANEL_CELLID_HEADER");
        SwingUtilities.invokeAndWait(() -> {
            // The committed value differs from what was typed, and the field's own text is
            // rewritten to match the stored value.
            type(cellId, "12345");
            cellId.postActionEvent();
        });
        assertEquals("00192345", states.get("com.lge.net.cellid"));
        assertEquals("00192345", cellId.getText());

        SwingUtilities.invokeAndWait(() -> {
            type(cellId, "12a4");
            // Each focus listener's focusLost is called directly, giving the focus-loss path
            // without real focus; the refused 12a4 leaves the roaming cell id at its earlier
            // value.
            for (FocusListener l : cellId.getFocusListeners()) {
                l.focusLost(new FocusEvent(cellId, FocusEvent.FOCUS_LOST));
            }
        });
        assertEquals("00192345", states.get("com.3g.net.roaming.cellid"));

        SwingUtilities.invokeAndWait(() -> {
            // A four-character id is stored exactly as typed.
            type(cellId, "1234");
            cellId.postActionEvent();
        });
        assertEquals("1234", states.get("com.lge.net.cellid"));

        // The battery field takes 0 to 5: a refused value leaves the store as it was.
        JFormattedTextField battery = (JFormattedTextField) field(
                "LG_SYSTEM_PANEL_BATTERYLEVEL_HEADER");
        Object level = states.get("com.lge.batterylevel");
        SwingUtilities.invokeAndWait(() -> {
            type(battery, "7");
            // commitEdit throws ParseException for 7, so nothing is written and both battery keys
            // keep the level read before.
            assertThrows(ParseException.class, battery::commitEdit);
        });
        assertEquals(level, states.get("com.lge.batterylevel"));
        assertEquals(level, states.get("com.3g.net.phone.batterylevel"));
        SwingUtilities.invokeAndWait(() -> {
            // A fractional value within range commits, and its text form reaches the phone battery
            // key.
            type(battery, "3.5");
            assertDoesNotThrow(battery::commitEdit);
        });
        assertEquals("3.5", states.get("com.3g.net.phone.batterylevel"));
    }
}
