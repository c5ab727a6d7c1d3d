package com.sun.kvem.midp;

import com.sun.kvem.EMDevice;
import com.sun.kvem.Screen;
import com.sun.kvem.ScreenImplMMAPI;
import com.sun.kvem.util.ToolkitResources;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The device's current screen at twice its size. Its pane is the face pane of the device's
 * screens, which repaint it whenever they paint; keys typed in it go to the device.
 */
public class DoubleScreenWin extends JFrame {

    private static final int SCALE = 2;

    public DoubleScreenWin(EMDevice device) {
        super(ToolkitResources.getString("MIDLET.DOUBLE_SCREEN_SIZE"));
        JComponent pane = new JComponent() {
            protected void paintComponent(Graphics g) {
                ((ScreenImplMMAPI) Screen.getInstance()).paint(SCALE, g);
            }

            public Dimension getPreferredSize() {
                Rectangle face = Screen.getInstance().getFaceBoundsInImage();
                return new Dimension(face.width * SCALE, face.height * SCALE);
            }
        };
        Screen main = Screen.getMainScreen();
        Screen.setFacePane(main, pane);
        if (main.getSecondInstance() != null) {
            Screen.setFacePane(main.getSecondInstance(), pane);
        }
        addKeyListener(device);
        getContentPane().add(pane);
        setResizable(false);
    }
}
