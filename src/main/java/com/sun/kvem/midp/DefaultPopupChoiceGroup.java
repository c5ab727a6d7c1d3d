package com.sun.kvem.midp;

import com.sun.kvem.KeyboardManager;
import com.sun.kvem.Screen;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Shows a popup choice group as a list over the device's screen, in the window's popup layer.
 * The place and width are in screen pixels, as pen events are. While the list is shown, the
 * keyboard handler's UP and DOWN keys move the selection and are taken; SELECT takes the
 * selection and closes the list, and goes on like every other key. Images, which the virtual
 * machine names by ids of its own, are not drawn.
 */
public class DefaultPopupChoiceGroup implements PopupChoiceGroup {

    private final JList list = new JList();

    private int selectionIndex;

    public void showPopupChoiceGroup(List strings, List images, int selectedElem, int xAbsolute,
            int yAbsolute, int mainWidth, int mainHeight, int setWidth, boolean textDirection,
            boolean isRTL) {
        selectionIndex = selectedElem;
        list.setListData(strings.toArray());
        list.setSelectedIndex(selectedElem);
        list.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        list.setComponentOrientation(isRTL ? ComponentOrientation.RIGHT_TO_LEFT
                : ComponentOrientation.LEFT_TO_RIGHT);
        Screen screen = Screen.getInstance();
        JComponent device = screen.getComponent();
        Rectangle face = screen.getFaceBoundsInComponent();
        int ratio = face.width / screen.getFaceSize().width;
        JLayeredPane layer = JLayeredPane.getLayeredPaneAbove(device);
        Point p = SwingUtilities.convertPoint(device, face.x + xAbsolute * ratio,
                face.y + yAbsolute * ratio, layer);
        list.setBounds(p.x, p.y, setWidth * ratio, list.getPreferredSize().height);
        layer.add(list, JLayeredPane.POPUP_LAYER);
        list.repaint();
    }

    public int getPopupSelectionIndex() {
        return selectionIndex;
    }

    public void hidePopupChoiceGroup() {
        if (list.getParent() != null) {
            Rectangle bounds = list.getBounds();
            JComponent layer = (JComponent) list.getParent();
            layer.remove(list);
            layer.repaint(bounds);
        }
    }

    public boolean keyPressed(int keyCode, InputEvent e) {
        if (list.getParent() != null && keyCode == code("SELECT")) {
            selectionIndex = list.getSelectedIndex();
            hidePopupChoiceGroup();
        }
        if (!takes(keyCode)) {
            return false;
        }
        int index = list.getSelectedIndex() + (keyCode == code("UP") ? -1 : 1);
        if (index >= 0 && index < list.getModel().getSize()) {
            list.setSelectedIndex(index);
        }
        return true;
    }

    public boolean keyReleased(int keyCode, InputEvent e) {
        return takes(keyCode);
    }

    public boolean keyRepeated(int keyCode, InputEvent e) {
        return takes(keyCode);
    }

    public boolean keyTyped(char keyChar, InputEvent e) {
        return false;
    }

    /** Whether the list is shown and the key is UP or DOWN. */
    private boolean takes(int keyCode) {
        return list.getParent() != null && (keyCode == code("UP") || keyCode == code("DOWN"));
    }

    private static int code(String name) {
        return KeyboardManager.getInstance().getKeyboardHandler().getKeyCode(name);
    }
}
