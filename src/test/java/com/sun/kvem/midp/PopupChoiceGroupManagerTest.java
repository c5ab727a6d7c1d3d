/*
 * Drives PopupChoiceGroupManager the way the VM would on an open SamplePhone. The show helper
 * fills a three-row popup list and finds it in the frame's popup layer. Clicks on the skin's
 * buttons then move the selection or take it. DeviceWindow.vmEvents returns the "VM event" lines
 * printed for events queued to the VM during its run, so a test sees which clicks the list kept to
 * itself.
 */
package com.sun.kvem.midp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.kvem.DeviceWindow;
import java.awt.Rectangle;
import java.util.List;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The VM's popup calls on the running device; the keys are clicks on the skin's buttons. */
class PopupChoiceGroupManagerTest {

    private DeviceWindow phone;

    @BeforeEach
    void open() throws Exception {
        phone = new DeviceWindow("SamplePhone");
    }

    @AfterEach
    void close() throws Exception {
        // A test may end with the list still shown, as the second one does, so the list is hidden
        // before the window closes.
        PopupChoiceGroupManager.hidePopupChoiceGroup();
        phone.close();
    }

    /** Shows One, Two, Three with the first selected, 20 screen pixels down, as the VM does. */
    private JList show() {
        for (String s : new String[] {"One", "Two", "Three"}) {
            PopupChoiceGroupManager.addPopupElement(s, 0, 0, 0);
        }
        // The popup goes 10 across and 20 down from the screen's face and is 120 wide. With the
        // face at (20,30) on the skin, the first test expects the list at (30,50).
        PopupChoiceGroupManager.synClosePopupElementsSet(0, 10, 20, 160, 168, 120, false, false);
        return (JList) phone.frame.getLayeredPane().getComponentsInLayer(
                JLayeredPane.POPUP_LAYER)[0];
    }

    @Test
    void downThenSelectOnTheSkinTakeTheSecondRowAndOnlySelectReachesTheVm() throws Exception {
        JList list = show();
        // The screen's face is at (20,30) on the skin.
        assertEquals(new Rectangle(30, 50, 120, list.getPreferredSize().height),
                SwingUtilities.convertRectangle(list.getParent(), list.getBounds(), phone.device));
        assertEquals(3, list.getModel().getSize());
        assertTrue(list.isShowing());
        // button.DOWN=85,290,30,20; button.SELECT=85,265,30,20.
        assertEquals(List.of("VM event: 0 -5 0 0", "VM event: 1 -5 0 0"),
                DeviceWindow.vmEvents(() -> { phone.click(100, 300); phone.click(100, 275); }));
        // The DOWN click at (100,300) produced no event and the SELECT click at (100,275) produced
        // two. The list kept the down move, closed on select, and left row 1, the second row,
        // selected.
        assertFalse(list.isShowing());
        assertEquals(1, PopupChoiceGroupManager.getPopupSelectionIndex());
    }

    @Test
    void upStopsAtTheFirstRowAndOtherKeysGoOnWhileTheListIsShown() throws Exception {
        JList list = show();
        // button.UP=85,240,30,20; button.5=85,345,30,20 types '5' (53).
        assertEquals(List.of("VM event: 0 53 0 0", "VM event: 1 53 0 0"),
                DeviceWindow.vmEvents(() -> { phone.click(100, 250); phone.click(100, 355); }));
        // Up on row 0 leaves the selection at 0. The '5' click passes through as its two events
        // while the list stays up.
        assertEquals(0, list.getSelectedIndex());
        assertTrue(list.isShowing());
    }

    @Test
    void hidingOrReadingTheSelectionTakesTheListOffTheScreen() throws Exception {
        JList list = show();
        PopupChoiceGroupManager.hidePopupChoiceGroup();
        assertFalse(list.isShowing());
        list = show();
        // Reading the selection returns the row, and it also hides the list.
        assertEquals(0, PopupChoiceGroupManager.getPopupSelectionIndex());
        assertFalse(list.isShowing());
    }
}
