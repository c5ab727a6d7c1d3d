package com.sun.kvem.midp;

import java.awt.event.InputEvent;
import java.util.List;

/**
 * A popup choice group the virtual machine has the emulator show. The key methods answer true
 * when the popup took the key, which then goes no further.
 */
public interface PopupChoiceGroup {

    /**
     * Shows the strings with the selected element chosen, at (xAbsolute, yAbsolute) on the screen
     * and setWidth wide, within the main area mainWidth x mainHeight. Returns at once.
     */
    void showPopupChoiceGroup(List strings, List images, int selectedElem, int xAbsolute,
            int yAbsolute, int mainWidth, int mainHeight, int setWidth, boolean textDirection,
            boolean isRTL);

    int getPopupSelectionIndex();

    /** Takes the popup off the screen, if it is shown. */
    void hidePopupChoiceGroup();

    boolean keyPressed(int keyCode, InputEvent e);

    boolean keyReleased(int keyCode, InputEvent e);

    boolean keyRepeated(int keyCode, InputEvent e);

    boolean keyTyped(char keyChar, InputEvent e);

    /** The image of an element: the virtual machine's image id and the size of its row. */
    public static class ImageInfo {

        final int image;

        final int rowWidth;

        final int rowHeight;

        public ImageInfo(int image, int rowWidth, int rowHeight) {
            this.image = image;
            this.rowWidth = rowWidth;
            this.rowHeight = rowHeight;
        }
    }
}
