/*
 * Renders an emulated phone: a skin image with the device screen copied into a rectangle of it,
 * and routes mouse and keyboard input to the skin's buttons or on to the event dispatcher. The
 * constructor loads the skin variants and optional indicator images, reads their bounds from
 * device properties and builds the internal and external button sets. Paint redraws only the skin
 * strips around the screen rectangle that the clip reaches, then asks Screen to paint the display.
 * A property-change handler tracks the form factor and decides which button set, screen and
 * darkened overlay are live. All skin coordinates are multiplied by an integer scale before
 * drawing.
 */
package com.sun.kvem;

import com.sun.kvem.environment.Debug;
import com.sun.kvem.externalevents.SystemStatesProperties;
import com.sun.kvem.midp.GraphicsBridge;
import com.sun.kvem.midp.MIDP;
import com.sun.kvem.util.ToolkitResources;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JPanel;

/**
 * An EMDevice draws the device skin.
 * When a button is pressed, the skin's pressedImage is used.
 *
 */
public class EMDevice extends JPanel implements KeyListener {

    /**
     * Shared logger; level 1 carries exceptions, level 2 key traces and level 3 paint traces in
     * this class.
     */
    private static final Debug debug = Debug.create(EMDevice.class);

    /** The cursor to display when the pointing device is over no button. */
    private static final Cursor baseCursor =
            Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /** Buttons on this device. */
    private DeviceInput[] controls;

    /** External buttons on this device. */
    private DeviceInput[] externalControls;

    /** Skin images. */
    private BufferedImage defaultSkin, pressedSkin, highlightedSkin;

    /** The rectangular area where image of the screen is copied. */
    private Rectangle screenRegion = new Rectangle();

    /** Screen pixel-to-point ratio. */
    private Point screenPixelRatio = new Point();

    /** Scale for HiDPI display ( 1 = unscaled ) */
    private final int scale = Device.getIntegerProperty( "scale", 1 );

    /** Kept up-to-date by setActive; never used internally. */
    private boolean active = false;

    /** The current skin image */
    private Image currentSkin;

    /** The network indicator graphic */
    private Image indicatorImage;

    /**
     * Image drawn at the vibration bounds while the vibration indicator is on; null if the
     * resource or its bounds are missing or malformed.
     */
    private Image vibrationImage;

    /** The darkened screensaver graphic */
    private Image darkenedImage;

    /** Network indicator location */
    private int indicatorX, indicatorY, indicatorWidth, indicatorHeight;

    /**
     * Vibration indicator bounds in skin units, parsed from "vibration.bounds"; any of the four
     * values that is not supplied stays 0.
     */
    private int vibrationX, vibrationY, vibrationWidth, vibrationHeight;

    /** Darkened image location */
    private int darkenedImX, darkenedImY, darkenedImWidth, darkenedImHeight;

    /** External darkened screen location */
    private int darkenedExtScrX, darkenedExtScrY, darkenedExtScrWidth,
            darkenedExtScrHeight;

    /**
     * Backlight state last applied; setBacklight compares against it so the skin is swapped and
     * repainted only on a real change.
     */
    private boolean lastLightMode = false;

    /**
     * Whether the network indicator is shown; paint draws the indicator only when this is true and
     * the image loaded.
     */
    private boolean lastNetworkIndicatorMode = false;

    /**
     * Whether the vibration indicator is shown; paint checks it on every call, not only when the
     * skin border is redrawn.
     */
    private boolean lastVibrationIndicatorMode = false;

    /**
     * Listener registered with SystemStatesProperties at the end of the constructor; its two flags
     * select the button set used for input, cursor and hit tests.
     */
    protected SystemPropertiesHandler sysListener =
            new SystemPropertiesHandler();

    /** Flag to specifyi if device has external screen. */
    private boolean hasExternal;

    /** Flag to specify that device is full screen. */
    private boolean isFullscreen;

    /**
     * Lets the form-factor handler force the CLOSED form factor only once, on its first call while
     * in external mode.
     */
    private boolean isInitialCall = true;

    /** Flag to specify that device is rotated ( landscape mode ). */
    private boolean isExternalMode;

    /**
     * Names of internal buttons whose configured origin lies inside the fullscreen area, rebuilt
     * by setControlsState.
     */
    private String[] namesArr;

    /**
     * Names of external buttons whose configured origin lies inside the external fullscreen area.
     */
    private String[] extNamesArr;

    /**
     * Device property key for the key that suspends all MIDlets.
     */
    private static final String MIDLET_SUSPEND_ALL_KEY = "midlet.SUSPEND_ALL";

    /**
     * Device property key for the key that resumes all MIDlets.
     */
    private static final String MIDLET_RESUME_ALL_KEY = "midlet.RESUME_ALL";

    /**
     * Key name used when the suspend property is absent; it is turned into a key code by
     * KeyCode.decode at comparison time.
     */
    private static final String MIDLET_SUSPEND_ALL_VALUE_DEFAULT = "VK_F6";

    /**
     * Key name used when the resume property is absent.
     */
    private static final String MIDLET_RESUME_ALL_VALUE_DEFAULT = "VK_F7";

    /**
     * Read once when the class loads, so changing the device property later has no effect on the
     * suspend key.
     */
    private static final String MIDLET_SUSPEND_ALL_VALUE =
            Device.getProperty(MIDLET_SUSPEND_ALL_KEY,
                               MIDLET_SUSPEND_ALL_VALUE_DEFAULT);

    /**
     * Read once when the class loads, like the suspend key.
     */
    private static final String MIDLET_RESUME_ALL_VALUE =
            Device.getProperty(MIDLET_RESUME_ALL_KEY,
                               MIDLET_RESUME_ALL_VALUE_DEFAULT);

    /**
     * Indicates support of key repeat
     */
    private static final int SUPPORTS_REPEAT = 0x0008;

    /**
     * The order matters: the default skin must exist before the pressed and highlighted images,
     * which are drawn into buffers of its size, and Screen must know this component before
     * getFaceBoundsInComponent is read at the end. A missing or unreadable default skin aborts
     * construction with MissingResourceException; the other images are optional and fall back to
     * the default skin or to null.
     */
    public EMDevice() {
        Image im;
        MediaTracker tracker = new MediaTracker(this);
        // Registered first so Screen can use this component while it is being built.
        Screen.setComponent(this);

        // input of the default skin image
        URL url = Device.getResource("default_image");

        // Without a default skin there is nothing to size or paint the component with, so this is
        // the only image whose absence is fatal.
        if (url == null)
            throw new MissingResourceException(ToolkitResources.
                    getString("MISSING_PROPERTY"),
                    "", "default_image");
        // The image is copied into an ARGB BufferedImage of its own size so later code can read
        // its width and height directly.
        try {
            im = Toolkit.getDefaultToolkit().getImage(url);
            tracker.addImage(im, 0);
            // Blocks until the image has loaded; otherwise getWidth and getHeight could return -1
            // and the buffer could not be created.
            tracker.waitForID(0);
            int width = im.getWidth(this);
            int height = im.getHeight(this);
            defaultSkin = new BufferedImage(width, height,
                    BufferedImage.TYPE_INT_ARGB);
            defaultSkin.createGraphics().drawImage(im, 0, 0, null);
        } catch (Exception e) {
            debug.warning("Error in loading the default skin image");
            debug.exception(1, e);
            throw new MissingResourceException(ToolkitResources.
                    getString("MISSING_PROPERTY"),
                    "", "default_image");
        }
        // input of the pressed skin image
        url = Device.getResource("pressed_buttons_image");
        // A missing pressed image makes pressed buttons look the same as the default skin.
        if (url == null)
            pressedSkin = defaultSkin;
        else {
            try {
                im = Toolkit.getDefaultToolkit().getImage(url);
                tracker.addImage(im, 0);
                tracker.waitForID(0);
                // Sized to the default skin, not to the loaded image, so a larger image is cropped
                // and a smaller one leaves transparent pixels; source rectangles for buttons
                // therefore line up with the default skin.
                pressedSkin = new BufferedImage(
                        defaultSkin.getWidth(null), defaultSkin.getHeight(null),
                        BufferedImage.TYPE_INT_ARGB);
                pressedSkin.createGraphics().drawImage(im, 0, 0, null);
            } catch (Exception e) {
                debug.warning("Error in loading the pressed skin image");
                debug.exception(1, e);
                pressedSkin = defaultSkin;
            }
        }

        // input of the highlited skin image
        url = Device.getResource("highlighted_image");
        // With no highlighted image, setBacklight(true) leaves the skin looking unchanged.
        if (url == null)
            highlightedSkin = defaultSkin;
        else {
            try {
                im = Toolkit.getDefaultToolkit().getImage(url);
                tracker.addImage(im, 0);
                tracker.waitForID(0);
                // Sized to the default skin for the same reason as the pressed skin.
                highlightedSkin = new BufferedImage(
                        defaultSkin.getWidth(null), defaultSkin.getHeight(null),
                        BufferedImage.TYPE_INT_ARGB);
                highlightedSkin.createGraphics().drawImage(im, 0, 0, null);
            } catch (Exception e) {
                debug.warning("Error in loading the highlighted skin image");
                debug.exception(1, e);
                highlightedSkin = defaultSkin;
            }
        }
        // input of the network indicator image

        url = Device.getResource("netindicator.image");
        // createImage loads asynchronously, so these images are only complete after the combined
        // wait below.
        if (url == null)
            indicatorImage = null;
        else
            indicatorImage = getToolkit().createImage(url);

        // input of the vibration indicator image

        url = Device.getResource("vibration.image");
        if (url == null)
            vibrationImage = null;
        else
            vibrationImage = getToolkit().createImage(url);

        // input of the darkened image
        url = Device.getResource("darkened_image");
        // When present, this image covers the main screen area while the internal keys are
        // inactive.
        if (url == null)
            darkenedImage = null;
        else
            darkenedImage = getToolkit().createImage(url);

        // Wait for all images to finish loading
        try {
            // A fresh tracker waits for every image in use; images identical to the default skin
            // are not added again.
            MediaTracker allTracker = new MediaTracker(this);
            allTracker.addImage(defaultSkin, 0);
            if (pressedSkin != defaultSkin)
                allTracker.addImage(pressedSkin, 0);
            if (highlightedSkin != defaultSkin)
                allTracker.addImage(highlightedSkin, 0);

            if (indicatorImage != null)
                allTracker.addImage(indicatorImage, 0);

            if (vibrationImage != null)
                allTracker.addImage(vibrationImage, 0);

            if (darkenedImage != null)
                allTracker.addImage(darkenedImage, 0);
            // If the wait is interrupted, construction goes on and images may finish loading
            // later.
            allTracker.waitForAll();
        } catch (InterruptedException e) {
        }

        // The backlight starts off, matching the initial false value of lastLightMode.
        currentSkin = defaultSkin;

        // Bounds are four integers separated by spaces or commas, x y width height in skin units,
        // for example "10,5,16,12". Fewer values leave the rest at 0; a fifth value or a
        // non-number discards the indicator image.
        String location = Device.getProperty("netindicator.bounds");
        if (location != null) {
            StringTokenizer st = new StringTokenizer(location, " ,");
            try {
                if (st.hasMoreTokens())
                    indicatorX = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    indicatorY = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    indicatorWidth = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    indicatorHeight = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens()) {
                    indicatorImage = null;
                    debug.warning("Error in network indicator location value");
                }
            } catch (NumberFormatException e) {
                indicatorImage = null;
                debug.warning("Error in network indicator location value");
                debug.exception(1, e);
            }
        } else if (indicatorImage != null) {
            indicatorImage = null;
            debug.warning("Missing network indicator coordinates");
        }

        // Parsed the same way as the network indicator bounds, with the same rules for extra or
        // bad values.
        location = Device.getProperty("vibration.bounds");
        if (location != null) {
            StringTokenizer st = new StringTokenizer(location, " ,");
            try {
                if (st.hasMoreTokens())
                    vibrationX = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    vibrationY = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    vibrationWidth = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    vibrationHeight = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens()) {
                    vibrationImage = null;
                    debug.warning("Error in vibration indicator location value");
                }
            } catch (NumberFormatException e) {
                vibrationImage = null;
                debug.warning("Error in vibration indicator location value");
                debug.exception(1, e);
            }
        } else if (vibrationImage != null) {
            vibrationImage = null;
            debug.warning("Missing vibration indicator coordinates");
        }

        // Parsed like the other bounds; an error drops the darkened image so paint never draws it.
        location = Device.getProperty("darkened.bounds");
        if (location != null) {
            StringTokenizer st = new StringTokenizer(location, " ,");
            try {
                if (st.hasMoreTokens())
                    darkenedImX = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    darkenedImY = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    darkenedImWidth = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens())
                    darkenedImHeight = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens()) {
                    darkenedImage = null;
                    debug.warning("Error in darkened image location values");
                }
            } catch (NumberFormatException e) {
                darkenedImage = null;
                debug.warning("Error in darkened image location value");
                debug.exception(1, e);
            }
        } else if (darkenedImage != null) {
            darkenedImage = null;
            debug.warning("Missing darkened image coordinates");
        }

        // "true" in any case enables the external screen, as it does for Screen; absent is false.
        if (Device.getBooleanProperty("external", false))
            hasExternal = true;
        else
            hasExternal = false;

        // Stored as the region repainted on form-factor changes; a number format error here drops
        // the darkened image, not the external coordinates.
        if (hasExternal) {
            try {
                darkenedExtScrX =
                        Device.getIntegerProperty("external.screen.x", 0);
                darkenedExtScrY =
                        Device.getIntegerProperty("external.screen.y", 0);
                darkenedExtScrWidth =
                        Device.getIntegerProperty("external.screen.width", 0);
                darkenedExtScrHeight =
                        Device.getIntegerProperty("external.screen.height", 0);
            } catch (NumberFormatException e) {
                darkenedImage = null;
                debug.warning("Error in external screen coordibnates.");
                debug.exception(1, e);
            }
        }

        // Construct the active regions
        controls = DeviceInput.Builder.createInputs(this, Device.getProperties());
        // Both button sets are built from the same properties; the listener flags decide which set
        // receives input and hit tests.
        externalControls = DeviceInput.Builder.createExternalInputs(this, Device.getProperties());

        // Enabling these masks makes the process*Event overrides receive mouse, drag and key
        // events even without registered listeners.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);

        // Divisors that map skin coordinates inside the screen face to display pixels; defaults of
        // 1 give a one-to-one mapping.
        screenPixelRatio = new Point(Device.getIntegerProperty("screenPixelRatio.x",1),
                                     Device.getIntegerProperty("screenPixelRatio.y",1));

        // Taken once, so a later change to the face bounds does not move the area paint treats as
        // screen.
        screenRegion = Screen.getInstance().getFaceBoundsInComponent();

           // register the system listener
        SystemStatesProperties.getSystemStatesPropsObj().addListener(sysListener);
    }

    /**
     * Motion events update the cursor shape in skin units before they reach the buttons, so hover
     * and drag feedback use the same coordinates as button hit tests.
     */
    protected void processMouseMotionEvent(MouseEvent me) {

        checkCursor(me.getX() / scale, me.getY() / scale);
        delegateMouseEvent(me);
    }

    /**
     * Presses, releases, clicks and enter/exit events all go to the same delegation path.
     */
    protected void processMouseEvent(MouseEvent me) {
        delegateMouseEvent(me);
    }

    protected void processKeyEvent(KeyEvent ke) {
        // The superclass runs any registered KeyListeners first; if one of them consumes the event
        // it is not delegated here.
        super.processKeyEvent(ke);
        if (!ke.isConsumed()) { // don't delegate the consumed events
            delegateKeyEvent(ke);
    }
    }

    // Sends the mouse event to all controls (e.g. buttons).
    private void delegateMouseEvent(MouseEvent me) {
        int i;

        // isActive always returns true, so delegation happens whenever the listener allows a
        // button set.
        if (isActive()) {

            int x = me.getX();
            int y = me.getY();

            // The first control whose accept returns true stops the loop, so overlapping controls
            // are resolved by array order.
            if (sysListener.isInternalKeysActive()) {

                for (i = 0; i < controls.length; i++)
                    if (controls[i].accept(me, x / scale, y / scale))
                        break;
                // The double-click check runs even after a control accepted the event, so a double
                // click on the screen face opens the second window.
                if(isOpenExternalScreenOpenRequest(me))
                    openExternalScreen();
                 }

            // Checked independently of the internal set; with the handler's flags exactly one of
            // the two sets is active.
            if (sysListener.isExternalKeysActive()) {

                for (i = 0; i < externalControls.length; i++)
                    if (externalControls[i].accept(me, x / scale, y / scale))
                        break;
            }
        }
    }
   /**
    * Dispatch key repeated events if the implementation supports this
    *
    * @param ke the key event generated by the SWING framework
    */
    private void keyRepeated(KeyEvent ke) {
        // The repeat event is sent only when index 5 of the display parameters has the
        // SUPPORTS_REPEAT bit set.
        if((GraphicsBridge.getDisplayParams()[5] & SUPPORTS_REPEAT) != 0)
        {
            DeviceEventManager.getInstance().getEventDispatcher().
                    keyRepeated(DeviceEventManager.NO_BUTTON, ke);
        }
    }
        
    /**
     * Order of handling: the resume key is checked before anything else, then internal buttons
     * (skipped while Shift is held), then external buttons, and only an event no button accepts
     * reaches the suspend and resume handling or the dispatcher with NO_BUTTON. Any button that
     * accepts the event ends processing.
     */
    private void delegateKeyEvent(KeyEvent ke) {
        // This comparison runs for every event type, pressed, released or typed, before the active
        // check.
        if (ke.getKeyCode() == KeyCode.decode(MIDLET_RESUME_ALL_VALUE)) {
            setActive(true);
         }
        
        if (isActive()) {

        
            debug.println(2,"Key {0} pressed",
                    ke.getKeyChar());

            // Holding Shift keeps internal buttons from taking the key, so it goes straight to the
            // dispatcher as a plain key.
            if (sysListener.isInternalKeysActive() && (!ke.isShiftDown())) {

                for (int i = 0; i < controls.length; i++)
                    if (controls[i].accept(ke))
                        return;
                }


            if (sysListener.isExternalKeysActive()) {

                for (int i = 0; i < externalControls.length; i++)
                    if (externalControls[i].accept(ke))
                        return;



                }

            // Only KEY_PRESSED can trigger suspend or resume; their released and typed events fall
            // through to the ordinary release and typed branches.
            if (ke.getID() == KeyEvent.KEY_PRESSED) {

                if (ke.getKeyCode() == KeyCode
                        .decode(MIDLET_SUSPEND_ALL_VALUE)) {
                        // The suspend key is sent as the keyboard handler's SUSPEND code, not as
                        // the raw key, then the stored active flag is cleared.
                        DeviceEventManager.getInstance().getEventDispatcher().
                        keyPressed(KeyboardManager.getInstance()
                                .getKeyboardHandler().getKeyCode("SUSPEND"), ke);

                        setActive(false);


                    return;
                }

                // The resume key is sent as the RESUME code; the active flag was already set at
                // the top of this method.
                if (ke.getKeyCode() == KeyCode.decode(MIDLET_RESUME_ALL_VALUE)) {
                    DeviceEventManager.getInstance().getEventDispatcher().
                    keyPressed(KeyboardManager.getInstance()
                            .getKeyboardHandler().getKeyCode("RESUME"), ke);


                    return;
                }

                debug.println(2, "Key {0} pressed",
                        DeviceEventManager.NO_BUTTON);
                // Keys not claimed by a button are passed on with NO_BUTTON, followed by a repeat
                // event when repeat is supported.
                DeviceEventManager.getInstance().getEventDispatcher().keyPressed(DeviceEventManager.NO_BUTTON, ke);
                keyRepeated(ke);

            } else if (ke.getID() == KeyEvent.KEY_RELEASED) {
                debug.println(2, "Key {0} released",
                        ke.getKeyChar());

                DeviceEventManager.getInstance().getEventDispatcher().keyReleased(DeviceEventManager.NO_BUTTON, ke);

                } else if (ke.getID() == KeyEvent.KEY_TYPED) {

                debug.println(2, "Key {0} typed",
                        ke.getKeyChar());

                // A typed Delete is not passed to keyTyped; two events that differ only in their
                // first element are queued directly, and no repeat event is sent.
                if (ke.getKeyChar() == KeyEvent.VK_DELETE) {
                    int[] event1 =
 {0,
                                ke.getKeyChar(), 0, 0
                    };

                    DeviceEventManager.getInstance().queueEvent(event1);

                    int[] event2 =
 {1,
                                ke.getKeyChar(), 0, 0
                    };

                    DeviceEventManager.getInstance().queueEvent(event2);
                } else {
                    DeviceEventManager.getInstance().getEventDispatcher().
                            keyTyped(ke.getKeyChar(), ke);
                    keyRepeated(ke);
                }


            }
        }
    }

    /**
     * Checks if the given position is contained in an active region and, in
     * this case, the cursor style is changed to the one associated with the
     * active region (e.g. hand cursor for buttons). Otherwise, it'll be
     * changed to baseCursor which may be the default cursor.
     *
     * @param x  the x-coordinate of cursor position (skin coordinates,
     *           i.e. component coordinates divided by scale)
     * @param y  the y-coordinate of cursor position
     */
    private void checkCursor(int x, int y) {
        // The else-if means the external buttons are tested only while the internal set is
        // inactive.
        if (isActive()) {
            if (sysListener.isInternalKeysActive()) {
                // Check the buttons for the one that contains the mouse x, y
                for (int i = 0; i < controls.length; i++) {
                    // The first button whose active region contains the point decides the cursor,
                    // matching the first-match order used for input.
                    if (controls[i].inActiveRegion(x, y)) {

                        setCursor(controls[i].getActiveCursor());
                        return;
                    }
                }
            } else if (sysListener.isExternalKeysActive()) {
                for (int i = 0; i < externalControls.length; i++) {
                    if (externalControls[i].inActiveRegion(x, y)) {

                        setCursor(externalControls[i].getActiveCursor());
                        return;
                    }
                }
            }
        }
        // The cursor must be in none of the active regions
        setCursor(baseCursor);
    }

    /**
     * Returns a Dim with the size of the device
     */
    public Dimension getPreferredSize() {
        // The size is the default skin scaled; for a 240 by 400 skin and scale 2 it is 480 by 800.
        return new Dimension(defaultSkin.getWidth(this) * scale,
                             defaultSkin.getHeight(this) * scale);
    }

    // Draw the appropriate skin images into the Graphics object.
    // The image to draw, location and dimensions are given.
    private void drawSkin(Graphics background, Image currentSkin, int x, int y, int w, int h) {
        // Strips with a zero or negative size are skipped; paint relies on this when the clip does
        // not extend past a given side of the screen.
        if (w < 1 || h < 1)
            return;
        // Source coordinates are the destination divided by scale, so with scale 2 a destination
        // strip from x 10 to 30 reads skin pixels 5 to 15.
        background.drawImage(currentSkin,
                x, y, x + w, y + h, // destination coords
                x / scale, y / scale, (x + w) / scale, (y + h) / scale, // src coords
                null);
    }

    /**
     *
     * @param x     the x-coordinate of the upper left corner of the rectangle
     *              to be repainted in component coordinate space
     * @param y     the y-coordinate of the upper left corner of the rectangle
     *              to be repainted in component coordinate space
     * @param width the width of the rectangle to be repainted in component
     *              coordinate space
     * @param height the height of the rectangle to be repainted in component
     *               coordinate space
     */
    public void repaintNow(int x, int y, int width, int height) {
        // Arguments are multiplied by scale before clipping, so callers pass skin units. Painting
        // happens at once on this thread instead of being queued; if the component has no graphics
        // yet, nothing is drawn.
        Graphics g = getGraphics();

        if (g != null) {
            g.setClip(x * scale, y * scale, width * scale, height * scale);
            paint(g);
            g.dispose();
        }
    }

    /**
     *
     * @param shape the shape to be repainted in component coordinate space
     */
    public void repaintNow(Shape shape) {

        // Rectangles and polygons are scaled into component space before clipping; any other shape
        // leaves the clip unchanged, so the whole graphics area is painted.
        Graphics g = getGraphics();
        if (g != null) {
            if (shape instanceof Rectangle) {
                Rectangle newShape = (Rectangle) shape;
                g.setClip(newShape.x * scale, newShape.y * scale, newShape.width * scale, newShape.height * scale);
            } else if (shape instanceof Polygon) {
                Polygon newPoly = (Polygon) shape;
                int[] xpoints = newPoly.xpoints;
                int[] ypoints = newPoly.ypoints;
                int[] xpoints1 = new int[xpoints.length];
                // Both arrays take the x array's length, and the copied polygon uses that same
                // count.
                int[] ypoints1 = new int[xpoints.length];
                for (int i=0; i<xpoints.length; i++) {
                    xpoints1[i] = xpoints[i]*scale;
                    ypoints1[i] = ypoints[i]*scale;
                }
                g.setClip(new Polygon(xpoints1,ypoints1,xpoints.length));
            }
            paint(g);
            g.dispose();
        }
    }

        /**
         * Paints in layers: skin border, network indicator and buttons only when the clip leaves
         * the screen rectangle, then the vibration indicator, the Screen contents, and finally
         * either the darkened overlay or a cleared second screen. Later layers draw over earlier
         * ones.
         */
        public void paint(Graphics g) {
        // screenRegion is the rectangle where the contents of
        // the screen must be copied. The skin is only redrawn
        // when the clip rectangle reaches outside of it.
        Rectangle clip = g.getClipBounds();

        debug.println(3, "Clipping area {0}", clip);

        // Each offset is how far the clip reaches past one side of the screen rectangle. With a
        // screen at 20,40 sized 200 by 300 and a clip of 0,0,240,400, the strips are top 0,0
        // 240x40, bottom 0,340 240x60, left 0,40 20x300 and right 220,40 20x300.
        if (clip.x < screenRegion.x || clip.y < screenRegion.y ||
            clip.x + clip.width > screenRegion.x + screenRegion.width ||
            clip.y + clip.height > screenRegion.y + screenRegion.height) {
                // Repaint the skin image.
                int off_top = screenRegion.y - clip.y;
                int off_bot = (clip.y + clip.height) - (screenRegion.y + screenRegion.height);
                int off_right = (clip.x + clip.width) - (screenRegion.x + screenRegion.width);
                int off_left = screenRegion.x - clip.x;

                debug.println(3, "Redrawing screen border");

                // Paint the top, bottom, and sides.
                drawSkin(g, currentSkin, clip.x, clip.y, clip.width, off_top);
                drawSkin(g, currentSkin, clip.x, screenRegion.y + screenRegion.height, clip.width, off_bot);
                drawSkin(g, currentSkin, clip.x, screenRegion.y, off_left, screenRegion.height);
                drawSkin(g, currentSkin, screenRegion.x + screenRegion.width, screenRegion.y, off_right, screenRegion.height);

                // Paint the network indicator
                if (indicatorImage != null && lastNetworkIndicatorMode)
                    g.drawImage(indicatorImage,
                        indicatorX*scale, indicatorY*scale, indicatorWidth*scale, indicatorHeight*scale, this);

                // Paint the buttons onscreen.
                int i;
                // Buttons are drawn over the skin strips, internal set first and external set
                // after it.
                for (i = 0; i < controls.length; i++)
                    controls[i].paint(g);

                for (i = 0; i < externalControls.length; i++)
                    externalControls[i].paint(g);
        }

        // Paint the vibration indicator
        if (vibrationImage != null && lastVibrationIndicatorMode) {
            // Drawn on every paint, so toggling the indicator off only takes effect when something
            // repaints over this area.
            g.drawImage(vibrationImage,
                        vibrationX*scale, vibrationY*scale, vibrationWidth*scale, vibrationHeight*scale, this);
            debug.println(3, "Redrawing vibration indicator image");
        }

        // Paint the MIDlet onscreen.
        Screen.getInstance().paint(g);

        // Paint the darkened screen image
        if (!sysListener.isInternalKeysActive() && darkenedImage != null) {
            // Covers the main screen area while the internal keys are off, that is, in the CLOSED
            // form factor.
            g.drawImage(darkenedImage,
                darkenedImX*scale, darkenedImY*scale, darkenedImWidth*scale, darkenedImHeight*scale, this);
            debug.println(3, "Redrawing darkened image");
        }
        else if(hasExternal && sysListener.isInternalKeysActive())
        {
            g.setColor(Color.gray);
            try{
                // When the second screen exists and the internal keys are active, the external
                // screen is cleared with gray; an Error thrown by this call is swallowed so the
                // rest of painting is not interrupted.
                Screen.getInstance().getSecondInstance().clear(g);
               
            }catch(Error e)
            {
              
            }

        }

            }

        public void update(Graphics g) {
            // update goes straight to paint.
            paint(g);
            }

    /**
     * Return location relative to screen area (not entire component area).
     * This is used for mapping pen event points
     */
    public Point getLocationInScreen(final int wx, final int wy) {
        // Converts a skin-unit point into display pixels. With face bounds at x 40 in component
        // space, scale 2 and ratio 2, wx 50 gives (50 - 20) / 2 = 15.
        return new Point(
            (wx - (Screen.getInstance().getFaceBoundsInComponent().x/scale))/screenPixelRatio.x,
            (wy - (Screen.getInstance().getFaceBoundsInComponent().y/scale))/screenPixelRatio.y);
    }

    /**
     * Return true if the given point is in the bounds of the screen face
     */
    public boolean isInScreen(final int wx, final int wy) {
        // Scales the skin point up to component space because the face bounds are in component
        // coordinates.
        return Screen.getInstance().getFaceBoundsInComponent().contains(wx*scale, wy*scale);
    }

    public Image getPressedImage() {
        // Returned to callers without copying; it is the default skin itself when no pressed image
        // loaded.
        return pressedSkin;
    }

    public Image getHighlightedImage() {
        return highlightedSkin;
    }

    /**
     * Synchronized with setBacklight, which replaces currentSkin.
     */
    public synchronized Image getCurrentSkinImage() {
        return currentSkin;
    }

    // Delegates KeyEvents to the MIDlet
    public void keyPressed(KeyEvent ke) {
        delegateKeyEvent(ke);
    }

    public void keyReleased(KeyEvent ke) {
        delegateKeyEvent(ke);
    }

    public void keyTyped(KeyEvent ke) {
        delegateKeyEvent(ke);
    }

    // Stores the active state.
    public void setActive(boolean activeVal) {
        // Only stored; isActive ignores this value.
        active = activeVal;
        }

    // Always reports the device as active.
    public boolean isActive() {
        return true;
    }

    public synchronized void setBacklight(boolean backlightOn) {
        // Nothing is done when the state has not changed.
        if (lastLightMode != backlightOn) {
            lastLightMode = backlightOn;

            if (backlightOn)
                currentSkin = highlightedSkin;
            else
                currentSkin = defaultSkin;

            // Covers the whole skin so every strip is drawn again from the newly chosen image.
            repaintNow(0, 0, defaultSkin.getWidth(this)*scale, defaultSkin.getHeight(this)*scale);
        }
    }

    public void setNetworkIndicator(boolean state) {
        if (lastNetworkIndicatorMode != state) {
            lastNetworkIndicatorMode = state;

            // Repaints only the indicator bounds; since these lie outside the screen rectangle,
            // the border path in paint redraws the skin under them.
            repaintNow(indicatorX, indicatorY, indicatorWidth, indicatorHeight);
        }
    }

    public void setVibrationIndicator(boolean state) {
        if (lastVibrationIndicatorMode != state) {
            lastVibrationIndicatorMode = state;

            // Repaints only the vibration bounds; with the indicator off, the skin is redrawn
            // there only if the bounds reach outside the screen rectangle.
            repaintNow(vibrationX, vibrationY, vibrationWidth, vibrationHeight);
        }
    }

    /**
     * Tracks which button set is live. It starts with internal keys on and external keys off; each
     * form-factor change sets exactly one of the two flags.
     */
    public class SystemPropertiesHandler implements PropertyChangeListener
    {
        private boolean internalKeysActive = true;
        private boolean externalKeysActive = false;

        SystemPropertiesHandler()
        {
        }

        boolean isInternalKeysActive()
        {
            return internalKeysActive;
        }

        boolean isExternalKeysActive()
        {
            return externalKeysActive;
        }

        public void propertyChange(PropertyChangeEvent evt)
        {
            // On the first event in external mode, the CLOSED form factor is written into the
            // system states before this event is handled; afterwards isInitialCall stays false.
            if(isInitialCall && isExternalMode)
            {
                isInitialCall = false;
                SystemStatesProperties.getSystemStatesPropsObj().
                      put("sprint.device.formfactor",
                          SystemStatesProperties.CLOSED);
            }

            // Only form-factor changes are acted on; other property names are ignored after the
            // initial check above.
            if(evt.getPropertyName().equals("sprint.device.formfactor"))
            {
                // Only the exact value "CLOSED" selects the external set; any other value selects
                // the internal set.
                if(((String)evt.getNewValue()).equals("CLOSED"))
                {
                    // In CLOSED mode the paintable height is reset to the full screen height
                    // before the screens are switched.
                    Device.setProperty("screenPaintableRegion.height",
                                       Device.getProperty("screen.height"));
                    internalKeysActive = false;
                    externalKeysActive = true;

                    Screen.getInstance().getMainInstance().setActive(false);
                    // The second screen is switched only if it exists.
                    if(Screen.getInstance().getSecondInstance() != null)
                        Screen.getInstance().getSecondInstance().setActive(true);
                }
                else
                {
                    internalKeysActive = true;
                    externalKeysActive = false;
                    Screen.getInstance().getMainInstance().setActive(true);
                    if(Screen.getInstance().getSecondInstance() != null)
                        Screen.getInstance().getSecondInstance().setActive(false);
                }

                // Runs after the flags change so paint sees the new state when drawing the
                // darkened or external regions.
                formFactorChange();
            }
        }
    }

    /**
     * Repaints only the areas whose look depends on the form factor: the darkened overlay and the
     * external screen.
     */
    private void formFactorChange()
    {
        if(darkenedImage != null)
            repaintNow(darkenedImX, darkenedImY, darkenedImWidth, darkenedImHeight);

        if(hasExternal)
            repaintNow(darkenedExtScrX, darkenedExtScrY, darkenedExtScrWidth, darkenedExtScrHeight);

    }
    public Screen getScreen()
    {
        return Screen.getInstance();
    }

    public boolean isMainScreenActive()
    {
        return Screen.getMainScreen().isActive();
    }
    /**
     * determine if it is a open external screen event request:
     * main screen window active and double click
     * If determined to be true, then get the player side to open the external screen
     */

    private boolean isOpenExternalScreenOpenRequest(MouseEvent me)
    {
        // All three conditions must hold: the main screen active, exactly two clicks, and the
        // point inside the face bounds.
        if((isMainScreenActive()) && (me.getClickCount() == 2) && isInMainScreenRegion(me))
            return true;

        return false;
    }
      private void openExternalScreen()
    {
        MIDP.openDoubleScreenWin();

    }
        //method to determine if MouseEvent is with the content part of the screen
        //This will allow distinguishing between mouse events in  screen part of the device
        //and mouse events on the buttons
    private boolean isInMainScreenRegion(MouseEvent me)
    {
        // The raw event point in component space is tested against the face bounds, which are also
        // in component space, without dividing by scale.
        return (Screen.getInstance().getFaceBoundsInComponent()).contains(me.getPoint());
    }

    /**
     * Applies the current fullscreen flag to the Screen and recomputes external mode as height
     * less than width. A parse failure leaves external mode as it was.
     */
    public void setRotation()  {

        Screen.getInstance().setFullScreenMode(isFullscreen);


        try {
            isExternalMode =
                    Integer.parseInt(Device.getLGESizeAttr_height()) <
                           Integer.parseInt(Device.getLGESizeAttr_width());
        } catch (Exception e) {}
    }

    public boolean getFullscreen() {
        return isFullscreen;
    }

    public boolean isExternalMode() {
        return isExternalMode;
    }

    /**
     * Tells whether a point lies on a button that setControlsState left unpainted in fullscreen
     * mode; outside fullscreen it always returns false. Internal points are offset by the screen
     * rectangle's origin, external points are used as given.
     */
    protected boolean isDeviceButton(int x, int y)
    {
        if(!isFullscreen)
            return false;

        if(sysListener.isInternalKeysActive()) {
            for(DeviceInput button : controls) {

                if((button instanceof Button) &&
                        ((Button)button).inOldActiveRegion(screenRegion.x + x,
                            screenRegion.y + y))
                    return true;
            }
        }

        if(sysListener.isExternalKeysActive()) {
            for(DeviceInput extButton : externalControls) {

                if((extButton instanceof Button) &&
                        ((Button)extButton).inOldActiveRegion(x, y))
                    return true;
            }
        }

        return false;
    }

    /**
     * Works out fullscreen from the device mode; when fullscreen is off it returns at once and
     * leaves the buttons' fullscreen settings as before. Otherwise every button whose origin lies
     * inside the fullscreen area stops painting, and setRegion gets the same flag.
     */
    public void setControlsState() {
        int state = Device.getMode();
        isFullscreen =  (state == Device.LGE_SIZE_ATTR_EXTERNAL_FULL || state == Device.LGE_SIZE_ATTR_MAIN_FULL);

        if(!isFullscreen) {
            return;
        }

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> externals = new ArrayList<String>();

        fillLists(names, externals);

        namesArr = new String[names.size()];
        names.toArray(namesArr);
        extNamesArr = new String[externals.size()];
        externals.toArray(extNamesArr);

        // Static flag shared by all buttons; it is only ever set here, and only to true.
        Button.isFullscreen = isFullscreen;
        for(DeviceInput button : controls) {
            if(button instanceof Button) {
                String name = ((Button)button).getName();
                boolean paintEnabled = !contains(namesArr, name);
                ((Button)button).paintAtFullscreen = paintEnabled;
                ((Button)button).setRegion(paintEnabled);
            }
        }

         for(DeviceInput button : externalControls) {
            if(button instanceof Button) {
                String name = ((Button)button).getName();
                boolean paintEnabled = !contains(extNamesArr, name);
                ((Button)button).paintAtFullscreen = paintEnabled;
                ((Button)button).setRegion(paintEnabled);
            }
        }
    }

    /**
     * Collects button names whose first two configured integers, the origin, lie strictly inside
     * the fullscreen area. The -1 defaults make the width or height negative, so with missing
     * properties no button is listed and all keep painting.
     */
    private void fillLists(ArrayList<String> names, ArrayList<String> externals ) {
        final int fullscreenX = Device.getIntegerProperty("fullscreen.x",-1);
        
        final int fullscreenY = Device.getIntegerProperty("fullscreen.y",-1);

        final int width = Device.getIntegerProperty("fullscreen.width",-1);

        final int height = Device.getIntegerProperty("fullscreen.height",-1);

        final int externalX = Device.getIntegerProperty("external.fullscreen.x",-1);

        final int externalY = Device.getIntegerProperty("external.fullscreen.y",-1);

        final int externalWidth = Device.getIntegerProperty("external.fullscreen.width",-1);

        final int externalHeight = Device.getIntegerProperty("external.fullscreen.height",-1);


        Properties props = Device.getProperties();
        Enumeration keys = props.keys();

        while(keys.hasMoreElements()) {
            // Keys are enumerated in hash order, so the lists have no meaningful order; only
            // membership is used later.
            String key = keys.nextElement().toString();
            String value = props.getProperty(key);

            if(key.startsWith("button_") || key.startsWith("button.")) {
                // A value with a non-numeric token throws NumberFormatException out of this method
                // and out of setControlsState.
                Integer[] intArr = getIntArray(value);
                if(intArr.length >= 2) {
                    if(contains(fullscreenX, fullscreenY, width, height, intArr[0].intValue(), intArr[1].intValue()))
                        names.add(getButtonNameByKey(key));
                }
            } else if(key.startsWith("external.button_") || key.startsWith("external.button.")) {
                Integer[] intArr = getIntArray(value);
                if(intArr.length >= 2) {
                    if(contains(externalX, externalY, externalWidth, externalHeight, intArr[0].intValue(), intArr[1].intValue()))
                        externals.add(getButtonNameByKey(key));
                }
            }
        }

    }

    /**
     * The bounds are exclusive: with x 0 and width 240, a touchX of 0 or 240 is outside and 1
     * through 239 are inside.
     */
    private static boolean contains(int x, int y, int width, int height, int touchX, int touchY) {
        if(touchX > x && touchX < x + width && touchY > y && touchY < y + height)
            return true;

        return false;
    }

    /**
     * Plain linear search with equals, so a null entry in names would throw.
     */
    private static boolean contains(String[] names, String value) {

        for(String name : names)
            if(name.equals(value))
                return true;

        return false;
    }

    /**
     * Strips the key prefix to get the button name, for example "button.sticky.SELECT" gives
     * "SELECT". The sticky prefixes are checked first because they also start with the plain ones,
     * and the underscore forms use the dotted length since they have the same number of
     * characters.
     */
    private String getButtonNameByKey(String key) {
        String str = null;
        if(key.startsWith("button.sticky."))
            str = key.substring("button.sticky.".length());
        else if(key.startsWith("external.button.sticky."))
            str = key.substring("external.button.sticky.".length());
        else if(key.startsWith("external.button.") || key.startsWith("external.button_"))
            str = key.substring("external.button.".length());
        else
            str = key.substring("button.".length());

        return str;
    }

    /**
     * Splits on spaces, tabs, commas and semicolons, so "10, 20 30;40" gives 10, 20, 30, 40. A
     * null line returns null rather than an empty array.
     */
    private static Integer[] getIntArray(String line) {
        ArrayList<Integer> ints = new ArrayList<Integer>();
        Integer values[] = null;

        if (line != null) {
            StringTokenizer st = new StringTokenizer(line, " \t,;");
            while (st.hasMoreTokens()) {
                int i = Integer.parseInt(st.nextToken());
                ints.add(i);
            }
            values = new Integer[ints.size()];
            ints.toArray(values);
        }

        return values;
    }

    /**
     * Debug helper writing a name list to standard output.
     */
    private static void print(String[] names) {
        for(String s : names)
            System.out.print(s + " : ");
        System.out.println();
    }

    /**
     * Debug helper printing each button's name with the shared and per-button fullscreen flags.
     */
    private static void print(DeviceInput[] buttons) {
        for(DeviceInput button : buttons) {
            if(button instanceof Button) {
                Button myButton = (Button)button;
                System.out.println(myButton.getName() + " : " + Button.isFullscreen + " : " + myButton.paintAtFullscreen);
            }
        }
        System.out.println();
    }

    /**
     * Debug helper printing an integer array to standard output.
     */
    private static void print(Integer[] ints) {
        for(Integer i : ints)
            System.out.print(i +" : ");
        System.out.println();
    }

}
