package com.sun.kvem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * The device's screens: the main one and, on a device whose property <code>external</code> is
 * true, a second one. They are made on first use for the component set last, and paint into it.
 * Of two screens the active one is the current one; setMainScreen switches them.
 */
public abstract class Screen {

    private static JComponent component;

    private static Screen mainScreen;

    private static Screen secondScreen;

    /** 0 hides the icon row, 1 shows it. */
    private static int showIconsStatus = 1;

    private static final Map<Screen, JComponent> facePanes = new HashMap<Screen, JComponent>();

    private ScreenUpdatePolicy screenUpdatePolicy;

    private Color faceForegroundColor = Color.black;

    private Color faceBackgroundColor = Color.white;

    private boolean fullScreenMode;

    /** Reads the device properties: the main screen, or the second screen when false. */
    protected abstract void initialize(boolean isMainScreen);

    /** The device component the screens paint into; a new one gets new screens. */
    public static synchronized void setComponent(JComponent c) {
        component = c;
        mainScreen = null;
        secondScreen = null;
    }

    public JComponent getComponent() {
        return component;
    }

    /**
     * The class lock is not held while a screen initializes: a screen that refreshes periodically
     * waits there for its updater thread, which asks for the current screen. Until the second
     * screen is made, the main one is the current one.
     */
    private static void create() {
        Screen main;
        synchronized (Screen.class) {
            if (mainScreen != null) {
                return;
            }
            main = new ScreenImplMMAPI();
            mainScreen = main;
        }
        main.initialize(true);
        if (Device.getBooleanProperty(Device.EXTERNAL, false)) {
            Screen second = new ScreenImplMMAPI();
            second.initialize(false);
            second.setActive(false);
            synchronized (Screen.class) {
                if (mainScreen == main) {
                    secondScreen = second;
                }
            }
        }
    }

    /** The current screen. */
    public static Screen getInstance() {
        return isMainScreen() ? getMainScreen() : secondScreen;
    }

    public static Screen getMainScreen() {
        create();
        return mainScreen;
    }

    public Screen getMainInstance() {
        return getMainScreen();
    }

    /** The second screen, or null when the device has one screen. */
    public Screen getSecondInstance() {
        create();
        return secondScreen;
    }

    public static boolean hasExternalScreen() {
        create();
        return secondScreen != null;
    }

    /** Whether the main screen is the current one. */
    public static boolean isMainScreen() {
        create();
        return secondScreen == null || mainScreen.isActive();
    }

    /** Makes the main screen (true) or the second screen (false) the current one. */
    public static void setMainScreen(boolean main) {
        create();
        if (secondScreen != null) {
            mainScreen.setActive(main);
            secondScreen.setActive(!main);
        }
    }

    public static void setShowIconsStatus(int status) {
        showIconsStatus = status;
    }

    public int getShowIconsStatus() {
        return showIconsStatus;
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        this.fullScreenMode = fullScreenMode;
    }

    public boolean isFullScreenMode() {
        return fullScreenMode;
    }

    /** The window showing this screen's face at another size, or null. */
    protected JComponent getFacePane(Screen screen) {
        return facePanes.get(screen);
    }

    public static void setFacePane(Screen screen, JComponent pane) {
        facePanes.put(screen, pane);
    }

    public void setScreenUpdatePolicy(ScreenUpdatePolicy policy) {
        screenUpdatePolicy = policy;
    }

    public ScreenUpdatePolicy getScreenUpdatePolicy() {
        return screenUpdatePolicy;
    }

    public Color getFaceForegroundColor() {
        return faceForegroundColor;
    }

    public void setFaceForegroundColor(Color color) {
        faceForegroundColor = color;
    }

    public Color getFaceBackgroundColor() {
        return faceBackgroundColor;
    }

    public void setFaceBackgroundColor(Color color) {
        faceBackgroundColor = color;
    }

    /** The face in component coordinates. */
    public abstract Rectangle getFaceBoundsInComponent();

    /** The face in skin coordinates. */
    public abstract Rectangle getFaceBoundsInImage();

    /** The face in face pixels. */
    public abstract Dimension getFaceSize();

    /** The image the face is drawn in, one pixel per face pixel. */
    public abstract BufferedImage getFaceImage();

    /** The display area of the face, in skin units relative to the face. */
    public abstract Rectangle getDisplayBoundsInFace();

    /** The display in face pixels. */
    public abstract Dimension getDisplaySize();

    protected abstract void paint(Graphics g);

    /** Fills the face gray. */
    public abstract void clear(Graphics g);

    public abstract void setActive(boolean active);

    protected abstract boolean isActive();

    public abstract void setIconState(String name, String state);

    public abstract int getSoftButtonCount();

    /** Opens (true) or closes the virtual machine's window system. */
    public abstract void setVisible(boolean visible);
}
