package com.sun.kvem;

import com.sun.kvem.environment.Debug;
import com.sun.mmedia.MediaBridge;
import com.sun.mmedia.MediaPlayer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
         Screen implementation that also renders the frames
         * of MMAPI video players on the device face.
         *
        */
public class ScreenImplMMAPI extends Screen {

    /** Debug helper. */
    private static final Debug debug = Debug.create(ScreenImplMMAPI.class);

    private JComponent videoComponent;

    public void setVideoComponent(JComponent videoComponent) {
        this.videoComponent = videoComponent;
    }

    /**
        Graphics object clipped to the display region of the face. */
    private Graphics2D graphics;

    /**
        Graphics object for the opaque emulator component. */
    private Graphics componentGraphics;

    /**
        The rendering object for the device face.  The origin of
        this object is at the upper left-most pixel of the raw
        screen (the origin of the full-size face). */
    private ObservableGraphics faceGraphics;

    /**
        A java.awt.Graphics2D object that gives access to the BufferedImage
        backing store for the display. */
    private Graphics2D directFaceGraphics;

    /**
        The size and position of the device face screen relative
        to the upper left-hand corner of the SkinImage. */
    private Rectangle faceBounds;

    /**
        The bounds of the usable portion of the face in component space. */
    private Rectangle displayBounds;

    /**
        The bounds of the usable portion of the face in face coordinates. */
    private Rectangle displayBoundsInFace;

    /**
        The size of a logical pixel. */
    private Dimension pixelSize;

    /**
        The number of logical pixels in the face. */
    private Dimension facePixelSize;

    /**
        Buffered image of the face screen. */
    private BufferedImage bufferedFaceImage;

    /**
        The image of the LCD which is drawn on the component. */
    private BufferedImage visibleFaceImage;

    /**
        The soft buttons of the device. */
    private SoftButton[] softButtons;

    /**
        Table containing this devices Icons. */
    private IconTable icons;

    /** Scale factor describing the relationship between SkinImage
        and scaled image resolution. */
    private final int scale = Device.getIntegerProperty("scale", 1);

    /**
        Is the pixel array of the face image dirty an needs to the copied into
        an Image? */
    private boolean dirtyFace = true;

    /** The number of milliseconds to delay on an display write. */
    private int primLatency = 0;

    /**
        The color of the border drawn around the display. */
    private Color borderColor;

    /**
     * Determine if the underlying MIDlet is in the foreground or background.
     */
    private boolean active = true;
    /**
     * If true, this object represent the main Screen.
     * If false, it represents the external Screen.
     */
    private boolean isMain = true;

    /**
     * For circular LCDs, the maximum area in which the face
     * may be drawn.
     */
    private Ellipse2D.Double clippingEllipse = null;

    ScreenImplMMAPI() {
    }

    /**
     * Order matters here. The update policy must exist before the observers are attached, and soft
     * buttons and icons must exist before drawFaceBorder. Any exception is only printed, which
     * leaves every field after the failing step unset.
     */
    @Override
    protected void initialize(boolean isMainScreen) {

        try {
            String prefix = "";
            isMain = isMainScreen;
            if (!isMain) {
                prefix = "external.";
                // Only the external screen can be clipped to an ellipse. The main screen never
                // sets one.
                if (Device.getBooleanProperty("surround_ellipse", false)) {
                    try {
                        clippingEllipse = new Ellipse2D.Double(
                                Device.getIntegerProperty("external_ellipse_x", 0),
                                Device.getIntegerProperty("external_ellipse_y", 0),
                                Device.getIntegerProperty("external_ellipse_width",
                                -1), /*dummy*/
                                Device.getIntegerProperty("external_ellipse_height",
                                -1)); /* dummy*/
                    } catch (Exception ex) {
                        clippingEllipse = null;
                    }
                } else {
                    clippingEllipse = null;
                }
            }
            // Face properties from device properties
            faceBounds = new Rectangle(
                    Device.getIntegerProperty(prefix + "screen.x", 0),
                    Device.getIntegerProperty(prefix + "screen.y", 0),
                    Device.getIntegerProperty(prefix + "screen.width", 0),
                    Device.getIntegerProperty(prefix + "screen.height", 0));
            debug.println(1, "Face bounds are {0}", faceBounds);

            // Component coordinates are the skin coordinates times scale. For example, a face at
            // x=20 with scale 2 starts at x=40.
            scaledFaceBounds = new Rectangle(
                    faceBounds.x * scale, faceBounds.y * scale,
                    faceBounds.width * scale, faceBounds.height * scale);

            // Screen usable area in face from device properties
            displayBoundsInFace = new Rectangle(
                    Device.getIntegerProperty(prefix + "screenPaintableRegion.x", 0),
                    Device.getIntegerProperty(prefix + "screenPaintableRegion.y", 0),
                    Device.getIntegerProperty(prefix + "screenPaintableRegion.width",
                    faceBounds.width),
                    Device.getIntegerProperty(
                    prefix + "screenPaintableRegion.height", faceBounds.height));
            debug.println(1, "Display bounds (in face) are {0}",
                    displayBoundsInFace);
            // The paintable region is offset by the face origin. For example, region x 2 inside a
            // face at x 30 gives x 32.
            displayBounds = new Rectangle(
                    displayBoundsInFace.x + faceBounds.x,
                    displayBoundsInFace.y + faceBounds.y,
                    displayBoundsInFace.width,
                    displayBoundsInFace.height);

            // Pixel size from device properties
            pixelSize = new Dimension(
                    Device.getIntegerProperty(prefix + "screenPixelRatio.x", 1),
                    Device.getIntegerProperty(prefix + "screenPixelRatio.y", 1));
            // Integer division gives logical pixels, for example a face 176 wide with ratio 2
            // gives 88. A ratio of 0 throws ArithmeticException.
            facePixelSize = new Dimension(
                    faceBounds.width / pixelSize.width,
                    faceBounds.height / pixelSize.height);
            // Screen update policy; determined by the refresh mode.

            final String refreshMode = Device.getProperty("screen.refresh.mode");
            // Only these exact strings select a policy. Anything else, including a missing
            // property, selects the default policy.
            if ("immidiate".equals(refreshMode)) {
                setScreenUpdatePolicy(new ImmediateDisplayUpdatePolicy());
            } else if ("periodic".equals(refreshMode)) {
                setScreenUpdatePolicy(new PeriodicFaceUpdatePolicy());
            } else {
                setScreenUpdatePolicy(new DefaultDisplayUpdatePolicy());
                // DefaultDisplayUpdatePolicy use screen double buffering.
                Device.getProperties().put("screenDoubleBuffer", "true");
            }
            debug.println(1, "Update policy is {0}",
                    getScreenUpdatePolicy().toString());

            /*--- Color settings -----*/
            // Number of colors
            int colorCount = Device.getIntegerProperty("colorCount", 256);
            // Fewer than two colors is raised to two and the device is forced to monochrome. The
            // values are written back so that getColorCount and isColor report them later.
            if (colorCount < 2) {
                Debug.warning("A device must support at least two colors");
                colorCount = 2;
                Device.getProperties().put("colorCount", "2");
                Device.getProperties().put("isColor", "false");
            }
            debug.println(1, "{0} colors", colorCount);
            // Is color supported
            boolean isColor = Device.getBooleanProperty("isColor", false);
            // Gamma correction value
            String usrGammaCorrection = Device.getProperty("gamma", "1.0");

            // A gamma string that is not a number throws NumberFormatException here, and the outer
            // catch ends initialization.
            float gammaCorrection = (new Float(usrGammaCorrection)).floatValue();
            debug.println(1,
                    "Gamma correction = {0}", usrGammaCorrection);
            // Background color
            Color backgroundColor =
                    new Color(Device.getIntegerProperty("screenBGColor", 0xFFFFFF));
            // Border color
            borderColor =
                    new Color(Device.getIntegerProperty("screenBorderColor", 0xFFFFFF));

            debug.println(1,
                    "Background color = {0}", backgroundColor);

            // Create color model that will be used to generate visible image.

            if (colorCount >= 8 && colorCount < 16777216 &&
                    ((colorCount & (colorCount - 1)) == 0) && isColor) {
                // color depths from 8 up to 24 bit use the 24 bit color count
                colorCount = 16777216;
            }

            // Color model for backing image buffer
            ColorModel backImageColorModel =
                    ColorModelFactory.createColorModel(colorCount, isColor,
                    1.0f, Color.white);

            // The visible model applies the configured gamma and background color. The backing
            // model above uses gamma 1.0 and white, so drawing code sees neutral colors.
            ColorModel colorModel =
                    ColorModelFactory.createColorModel(colorCount, isColor,
                    gammaCorrection, backgroundColor);


            // Both images are built on this one raster, so pixels drawn into the backing image
            // show up in the visible image. The visible image reads them through the
            // gamma-corrected color model.
            WritableRaster raster =
                    backImageColorModel.createCompatibleWritableRaster(
                    facePixelSize.width, facePixelSize.height);

            visibleFaceImage = new BufferedImage(colorModel, raster, true, null);

            // When the factory hands back the same model instance, a second image over the same
            // raster would add nothing, so the two names share one image.
            if (colorModel == backImageColorModel) {
                // Both images would use the same color model
                bufferedFaceImage = visibleFaceImage;
            } else {
                bufferedFaceImage =
                        new BufferedImage(backImageColorModel, raster, true, null);
            }

            // Turn off dithering, anti-aliasing
            directFaceGraphics = (Graphics2D) bufferedFaceImage.getGraphics();
            directFaceGraphics.setRenderingHint
                    (RenderingHints.KEY_DITHERING,
                    RenderingHints.VALUE_DITHER_DISABLE);
            directFaceGraphics.setRenderingHint
                    (RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_OFF);
            directFaceGraphics.setRenderingHint
                    (RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            directFaceGraphics.setRenderingHint
                    (RenderingHints.KEY_COLOR_RENDERING,
                    RenderingHints.VALUE_COLOR_RENDER_SPEED);

            // With Src, each primitive replaces the destination pixels, alpha included, instead of
            // blending with them.
            if (!Device.getBooleanProperty("enableAlphaChannel", true)) {
                directFaceGraphics.setComposite(AlphaComposite.Src);
            }

            faceGraphics = new ObservableGraphics(directFaceGraphics);
            primLatency = Device.getIntegerProperty("screen.graphicsLatency", 0);
            // The latency observer is attached only when the startup latency is positive. Raising
            // it later through setGraphicsPrimLatency from zero adds no delay, because nothing
            // calls the observer.
            if (primLatency > 0) {
                faceGraphics.addObserver(latencyObserver);
            }
            // This cast requires every policy installed above to also implement
            // ObservableGraphics.Observer. All three inner policies do.
            faceGraphics.addObserver((ObservableGraphics.Observer) getScreenUpdatePolicy());

            // Must clip drawing to display region since there
            // might be icons surrounding the display region.
            graphics =
                    (Graphics2D) faceGraphics.create(
                    displayBoundsInFace.x / pixelSize.width,
                    displayBoundsInFace.y / pixelSize.height,
                    displayBoundsInFace.width / pixelSize.width,
                    displayBoundsInFace.height / pixelSize.height);
            softButtons = SoftButton.createSoftButtons(isMain);
            icons = IconTable.create();

            // Initialize the display with the background color
            faceGraphics.setColor(getFaceBackgroundColor());
            // On a circular LCD only the ellipse is filled with the background.
            if (clippingEllipse != null) {
                Shape oldClip = faceGraphics.getClip();
                faceGraphics.clip(clippingEllipse);
                faceGraphics.fillRect(
                        0, 0, faceBounds.width, faceBounds.height);
                faceGraphics.setClip(oldClip);
            } else {
                faceGraphics.fillRect(
                        0, 0, faceBounds.width, faceBounds.height);
            }

            // Draw a border around the display to separate the LCD from
            // the background colors.
            drawFaceBorder();
            updateFace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void drawFaceBorder() {
        int iconsStatus = getShowIconsStatus();
        // In full-screen mode the border is drawn only when the icon status is 1. Outside
        // full-screen mode it is always drawn.
        if (isFullScreenMode()
                && (!isFullScreenMode() || iconsStatus != 1)) {
            return;
        }
        // This draws on the direct backing graphics, not the observable one. Border painting
        // therefore triggers no update-policy notifications and no latency delay.
        Graphics g = directFaceGraphics;
        g.setColor(borderColor);
        Shape oldClip = null;

        if (clippingEllipse != null) {
            oldClip = g.getClip();
            g.setClip(clippingEllipse);
        }

        // The strip above the display area is filled only while icons are shown. With status 0 the
        // display area extends up to the top of the face.
        if ((getDisplayBoundsInFace().y > 0)
                && (iconsStatus != 0)) {
            g.fillRect(0, 0, faceBounds.width, displayBoundsInFace.y);
        }
        // Bottom, left and right margins are filled only where the display area leaves space
        // inside the face.
        if (displayBoundsInFace.y + displayBoundsInFace.height < faceBounds.height) {
            g.fillRect(0, displayBoundsInFace.y + displayBoundsInFace.height,
                    faceBounds.width, faceBounds.height
                    - (displayBoundsInFace.y + displayBoundsInFace.height));
        }
        if (displayBoundsInFace.x > 0) {
            g.fillRect(0, displayBoundsInFace.y,
                    displayBoundsInFace.x, displayBoundsInFace.height);
        }
        if (displayBoundsInFace.x + displayBoundsInFace.width < faceBounds.width) {
            g.fillRect(displayBoundsInFace.x + displayBoundsInFace.width,
                    displayBoundsInFace.y,
                    faceBounds.width - (displayBoundsInFace.x + displayBoundsInFace.width),
                    displayBoundsInFace.height);
        }
        // The two separator lines need a bottom margin of more than 3 pixels. The dark line sits
        // on the margin's first row and the white line on the row below it.
        if ((faceBounds.height - displayBoundsInFace.y - displayBoundsInFace.height) > 3) {
            g.setColor(new Color(0x6A6A6A));
            g.drawLine(0, displayBoundsInFace.y + displayBoundsInFace.height,
                    faceBounds.width, displayBoundsInFace.y + displayBoundsInFace.height);
            g.setColor(new Color(0xFFFFFF));
            g.drawLine(1, displayBoundsInFace.y + displayBoundsInFace.height + 1,
                    faceBounds.width - 1, displayBoundsInFace.y + displayBoundsInFace.height + 1);
        }

        // Soft buttons may change the clip while painting, so it is put back after each one.
        Shape clip = g.getClip();
        Color fg = getFaceForegroundColor();
        // Draw the soft buttons
        if (!isFullScreenMode()) {
            for (int i = 0; i < softButtons.length; i++) {
                softButtons[i].setBackground(borderColor);
                softButtons[i].setForeground(fg);
                softButtons[i].paint(g);
                g.setClip(clip);
            }
        }

        // Draw the Icons
        if (iconsStatus != 0) {
            for (Enumeration e = icons.icons();
                    e.hasMoreElements();) {
                Icon icon = (Icon) e.nextElement();
                icon.setBackground(borderColor);
                icon.paint(g);
            }
        }

        if (clippingEllipse != null && oldClip != null) {
            g.setClip(oldClip);
        }
    }

    /**
     * Graphics.create returns a new object, so a caller's translate or clip does not affect the
     * shared graphics.
     */
    public Graphics2D getDisplayGraphics() {
        return (Graphics2D) graphics.create();
    }

    public Graphics2D getFaceGraphics() {
        return (Graphics2D) faceGraphics.create();
    }

    /**
     * This is the backing image itself. Drawing on it directly bypasses the observers.
     */
    public BufferedImage getFaceImage() {
        return bufferedFaceImage;
    }

    public Rectangle getFaceBoundsInImage() {
        return new Rectangle(faceBounds);
    }
    /**
    The bounds of the faceBounds in transformed coordinates. */
    private Rectangle scaledFaceBounds;

    public Rectangle getFaceBoundsInComponent() {
        return new Rectangle(scaledFaceBounds);
    }

    public Dimension getFaceSize() {
        return new Dimension(facePixelSize);
    }

    /**
     * The result depends on two switches. With icons hidden outside full-screen mode, the region
     * grows up to the top of the face: y 20 and height 180 become y 0 and height 200. In
     * full-screen mode with icon status 1 it starts below the icon row. Otherwise it covers the
     * whole face.
     */
    public Rectangle getDisplayBoundsInFace() {
        Rectangle res;
        if (!isFullScreenMode()) {
            if (getShowIconsStatus() == 0) {
                String key = "screenPaintableRegion";
                // A missing property gives 0, as in initialize.
                int yOffset = Device.getIntegerProperty(key + ".y", 0);
                res = new Rectangle(
                        displayBoundsInFace.x, 0,
                        displayBoundsInFace.width,
                        yOffset + displayBoundsInFace.height);
            } else {
                res = new Rectangle(displayBoundsInFace);
            }
        } else { // isFullScreenMode is true
            if (getShowIconsStatus() == 1) {
                String key = "screenPaintableRegion";
                int yOffset = Device.getIntegerProperty(key + ".y", 0);
                res = new Rectangle(0, yOffset,
                        faceBounds.width, faceBounds.height - yOffset);
            } else {
                res = new Rectangle(0, 0,
                        faceBounds.width, faceBounds.height);
            }
        }
        return res;
    }

    /**
     * A buttonNumber past the last button is ignored, but a negative one throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setScreenSoftButtonLabel(int buttonNumber, String label, String iconName) {
        if (softButtons.length > buttonNumber) {
            softButtons[buttonNumber].setText(label, iconName);
        } else {
            return;
        }
        // Repaint the button only if this screen is the current one.
        if (Screen.isMainScreen() == isMain) {
            Graphics2D g = getFaceGraphics();
            softButtons[buttonNumber].paint(g);
            Rectangle position = softButtons[buttonNumber].getBounds();

            this.updateComponent
                    (position.x,
                    position.y,
                    position.width,
                    position.height);
        }
    }

    /**
     * There is no range check, so an index outside the soft buttons throws.
     */
    public String getSoftButtonLabel(int buttonNumber) {
        return softButtons[buttonNumber].getText();
    }

    /**
     * This comes from the property, so it can differ from the number of buttons actually created.
     */
    public int getSoftButtonCount() {
        return Device.getIntegerProperty("softbutton.count", 0);
    }

    /**
     * The result is in logical pixels. Outside full-screen mode it uses the stored display bounds,
     * so the icon status does not change it.
     */
    public Dimension getDisplaySize() {
        if (!isFullScreenMode()) {
            return new Dimension(
                    displayBounds.width / pixelSize.width,
                    displayBounds.height / pixelSize.height);
        } else {
            return new Dimension(faceBounds.width / pixelSize.width,
                    faceBounds.height / pixelSize.height);
        }
    }

    public boolean isColor() {
        return Device.getBooleanProperty("isColor", false);
    }

    public int getColorCount() {
        return Device.getIntegerProperty("colorCount", 256);
    }

    public int getAlphaLevelCount() {
        return Device.getIntegerProperty("alphaLevelCount", 256);
    }

    public void setVisible(boolean b) {
        KVMDeviceInterface iface =
                KVMBridge.getBridge().
                getKVMDeviceInterface();
        if (b) {
            iface.initializeWindowSystem();
        } else {
            iface.finalizeWindowSystem();
        }
    }

    public void setIconState(String name, String state) {
        Icon icon = icons.getIcon(name);
        if (icon == null) {
            System.err.println("Warning: no icon named '" + name + "'");
            return;
        }
        // The old bounds are taken before the state change because the icon can change size. The
        // repaint covers the larger of the two sizes from the old origin.
        Rectangle bounds = icon.getBounds();
        icon.setState(state, faceGraphics);
        Rectangle newBounds = icon.getBounds();
        updateComponent(
                bounds.x, bounds.y,
                Math.max(bounds.width, newBounds.width),
                Math.max(bounds.height, newBounds.height));
    }

    /**
     * Display-relative coordinates are moved into face pixels by adding the region offset divided
     * by the pixel ratio. For example, y 5 with offset 20 and ratio 2 gives 15. Width and height
     * pass through unchanged.
     */
    public void updateDisplay(int x, int y, int width, int height) {
        getScreenUpdatePolicy().updateFace(
                x + getDisplayBoundsInFace().x / pixelSize.width,
                y + getDisplayBoundsInFace().y / pixelSize.height,
                width, height);
    }

    public void updateDisplay() {
        getScreenUpdatePolicy().updateFace(
                getDisplayBoundsInFace().x / pixelSize.width,
                getDisplayBoundsInFace().y / pixelSize.height,
                getDisplayBoundsInFace().width / pixelSize.width,
                getDisplayBoundsInFace().height / pixelSize.height);
    }

    public void updateFace(int x, int y, int width, int height) {
        getScreenUpdatePolicy().updateFace(x, y, width, height);
    }

    public void updateFace() {
        getScreenUpdatePolicy().updateFace(0, 0,
                facePixelSize.width, facePixelSize.height);
    }
    /**
     * This runs on the drawing thread after each observed primitive, so every primitive blocks its
     * caller for primLatency ms. It reads the current value, so setting it to 0 turns the delay
     * off.
     */
    ObservableGraphics.Observer latencyObserver =
            new ObservableGraphics.Observer() {

                public void update(
                        ObservableGraphics observedObject,
                        int x, int y, int width, int height) {
                    if (primLatency == 0) {
                        // A value of 0 means no latency.
                        return;
                    }
                    try {
                        Thread.sleep(primLatency);
                    } catch (InterruptedException ignore) {
                    }
                }

            };

    public int getGraphicsPrimLatency() {
        return primLatency;
    }

    /**
    Set the latency between each write to the screen.  A non-negative
    number specifies the delay in milliseconds that should occur
    between each write to the screen.
    The method has no effect if the argument is negative.
     * @param msecs Graphics Primitive Latency
     */
    public void setGraphicsPrimLatency(int msecs) {
        if (msecs >= 0) {
            primLatency = msecs;
        }
    }

    private void updateComponent(int x, int y, int width, int height) {
        Screen.getInstance();
        // Ignore updates while this screen is inactive.
        if (!isActive()) {
            return;
        }
        // Regions with negative size, regions that end before the origin, and regions that start
        // past the face are dropped. A zero-sized region still passes.
        if (width < 0 || height < 0 ||
                x + width < 0 || y + height < 0 ||
                x >= facePixelSize.width || y >= facePixelSize.height) {
            return;
        }
        // The component graphics is created lazily and cached. While the component cannot supply
        // one, nothing is painted and creation is retried on the next call.
        if (componentGraphics == null) {
            Graphics g = getComponent().getGraphics();
            if (g != null) {
                componentGraphics = g.create();
            }
        }

        if (componentGraphics != null) {
            // Need to map the clip into component coordinate frame.

            // Position is in face units; want device units.
            x *= pixelSize.width;
            y *= pixelSize.height;
            // Width and height are in pixel units; want device units.
            width *= pixelSize.width;
            height *= pixelSize.height;
            // With icons hidden, the clip starts at the face top and reaches down to the bottom of
            // the region. For example, y 30 and height 10 at scale 1 give a clip from the face top
            // with height 40.
            if (getShowIconsStatus() == 0) {
                componentGraphics.setClip(
                        faceBounds.x * scale + x * scale,
                        faceBounds.y * scale,
                        width * scale,
                        y * scale + height * scale);
            } else {
                componentGraphics.setClip(
                        faceBounds.x * scale + x * scale,
                        faceBounds.y * scale + y * scale,
                        width * scale,
                        height * scale);
            }
            // Check to see if the clip box intersects the border.
            boolean redrawBorder = (y < getDisplayBoundsInFace().y);
            if (!redrawBorder && !isFullScreenMode()) {
                // In the full-screen case, the entire display area is usable.
                // There is no border.
                redrawBorder =
                        redrawBorder ||
                        (x >= displayBoundsInFace.x &&
                        x + width <= displayBoundsInFace.x + displayBoundsInFace.width &&
                        y + height <= displayBoundsInFace.y + displayBoundsInFace.height);
                // After the inversion, true means the region reaches past the display area on the
                // left, right or bottom.
                redrawBorder = !redrawBorder;
            }
            if (redrawBorder) {
                drawFaceBorder();
            }
            paint(componentGraphics);
        }
    }

    /**
     * Draw the video component, the movie frames and the face image
     * on the given graphics.
     * @see #getDisplayBoundsInFace
     * @see #getFaceBoundsInComponent
     */
    protected void paint(Graphics g) {
        if (!isActive()) {
            return;
        }

        // The video component is painted first, so everything drawn after it covers it.
        if (videoComponent != null && videoComponent.isVisible()) {
            videoComponent.paint(g);
        }

        Shape oldClip = null;
        if (clippingEllipse != null) {
            oldClip = g.getClip();
            g.setClip(clippingEllipse);
        }
        // The movie surface ignores g and draws the current frames into the face backing image.
        // This is why it runs before the face image is copied to g.
        getMovieComponent().paint(g);
        g.drawImage(visibleFaceImage,
                faceBounds.x * scale, faceBounds.y * scale,
                (faceBounds.x + faceBounds.width) * scale,
                (faceBounds.y + getDisplayBoundsInFace().y +
                faceBounds.height)
                * scale,
                0, 0,
                facePixelSize.width,
                getDisplayBoundsInFace().y / pixelSize.height
                + facePixelSize.height,
                null);

        // Repaint the face pane, if there is one.
        if (super.getFacePane(this) != null) {
            super.getFacePane(this).repaint();
        }

        if (clippingEllipse != null && oldClip != null) {
            g.setClip(oldClip);
        }

    }

    // Paints the face image scaled by the given factor.
    public void paint(int scale, Graphics g) {
        // Nothing is drawn without a face pane or while inactive. The image is drawn at the origin
        // of g, not at the face offset.
        if (getFacePane(this) != null && isActive()) {
            Shape clip = null;
            if (clippingEllipse != null) {
                clip = g.getClip();
                g.setClip(clippingEllipse);
            }
            g.drawImage(visibleFaceImage,
                    0, 0,
                    faceBounds.width * scale,
                    faceBounds.height * scale, null);
            if (clippingEllipse != null && clip != null) {
                g.setClip(clip);
            }
        }
    }

    /**
        Flush the backing buffer image and rendering pen on the specified region.
        The flushing operation is performed based on the value of the
        Screen update policy which is specified at startup.
        @param x  The left pixel column guaranteed to be dirty.
        @param y  The top pixel row guaranteed to be dirty.
        @param width  The width of the dirty region.
        @param height  The height of the dirty region.
     */
    private void flushFace(
            int x,
            int y,
            int width,
            int height) {

        setFaceDirty(true);
        updateFace(x, y, width, height);
    }

    public void setFaceForegroundColor(Color colorRef) {
        super.setFaceForegroundColor(colorRef);
        updateFace();
    }

    public void setFaceBackgroundColor(Color colorRef) {
        super.setFaceBackgroundColor(colorRef);
        updateFace();
    }

    private synchronized boolean isFaceDirty() {
        return dirtyFace;
    }

    private synchronized void setFaceDirty(boolean dirty) {
        dirtyFace = dirty;
        if (debug.level(4)) {
            debug.println(4, "faceDirty := {0}",
                    String.valueOf(dirty));
        }
    }

    // ********** INNER CLASS **********
    /** Write the display information back to this screen object.
    The display is updated from the graphics rendered to
    a dedicated in-memory image. */
    public class DefaultDisplayUpdatePolicy
            implements ScreenUpdatePolicy, ObservableGraphics.Observer {

        // ********** IMPLEMENTS ScreenUpdatePolicy **********
        public synchronized void updateFace(
                int x, int y, int width, int height) {
            // This is synchronized on the policy, so flushes from different threads do not
            // overlap.
            updateComponent(x, y, width, height);

        }

        public void updateFace() {
            updateComponent(0, 0, getFaceSize().width, getFaceSize().height);

        }

        // ********** IMPLEMENTS Observer **********
        /* Notification that graphics pixels have been drawn to the
           screen.  This policy ignores it. */
        public void update(ObservableGraphics observedObject,
                int x, int y, int width, int height) {
        }

        // ********** OVERRIDES Object **********
        /** A textual description of this object */
        public String toString() {
            return "[DefaultDisplayUpdatePolicy]";
        }
    }
    // End DefaultDisplayUpdatePolicy

    /** Write the display information back to this screen object.
    The component is updated immediately after every drawing
    operation on the face. */
    public class ImmediateDisplayUpdatePolicy
            implements ScreenUpdatePolicy, ObservableGraphics.Observer {

        // ********** IMPLEMENTS ScreenUpdatePolicy **********
        public void updateFace(int x, int y, int width, int height) {
            // Flush nothing; updates are made by the observer method.
        }

        public void updateFace() {
        }

        // ********** IMPLEMENTS Observer **********
        /* Notification that graphics pixels have been drawn to the
           screen; the drawn region is flushed at once. */
        public void update(ObservableGraphics observedObject,
                int x, int y, int width, int height) {
            // Every drawn primitive is flushed at once on the drawing thread.
            updateComponent(x, y, width, height);
        }

        // ********** OVERRIDES Object **********
        /** A textual description of this object */
        public String toString() {
            return "[ImmediateDisplayUpdatePolicy]";
        }
    }
    // End ImmediateDisplayUpdatePolicy

    /** Write the display information back to this screen object.
    The dirty region is collected and flushed to the component
    by a background thread at the refresh rate. */
    public class PeriodicFaceUpdatePolicy
            implements ScreenUpdatePolicy, ObservableGraphics.Observer {

        private int faceRefreshRate;
        private int[] faceRefreshRateRange = new int[2];
        private int sleepTime;
        /** The region waiting to be flushed; also guards the rate fields. */
        private final Rectangle updateClip = new Rectangle();

        /**
         * The range is given as "min,max". For example, "5,60" gives 5 and 60. A part that is not
         * a number falls back to 1 for the minimum and 30 for the maximum.
         */
        public PeriodicFaceUpdatePolicy() {
            // The range is given as "min,max"
            String rateRange = Device.getProperty("screen.refresh.rateRange", "1,30");
            try {
                faceRefreshRateRange[0] = Integer.parseInt(
                        rateRange.substring(0, rateRange.indexOf(',')).trim());
            } catch (NumberFormatException ex) {
                faceRefreshRateRange[0] = 1;
            }
            try {
                faceRefreshRateRange[1] = Integer.parseInt(
                        rateRange.substring(rateRange.indexOf(',') + 1,
                        rateRange.length()).trim());
            } catch (NumberFormatException ex) {
                faceRefreshRateRange[1] = 30;
            }
            // The initial rate defaults to the top of the range.
            setFaceRefreshRate(Device.getIntegerProperty("screen.refresh.rate",
                    faceRefreshRateRange[1]));
            // The updater sleeps outside the lock so that callers can add regions while it waits.
            // It flushes only a non-empty pending region.
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            while (true) {
                                Thread.sleep(sleepTime);
                                synchronized (updateClip) {
                                    if (updateClip.width > 0 && updateClip.height > 0) {
                                        updateComponent(
                                                updateClip.x,
                                                updateClip.y,
                                                updateClip.width,
                                                updateClip.height);
                                        // The pending region is emptied before waiting callers are
                                        // woken, so the next updateFace starts a fresh region.
                                        updateClip.setBounds(0, 0, 0, 0);
                                        // Release callers waiting for the flush
                                        updateClip.notifyAll();
                                    }
                                }
                            }
                        } catch (InterruptedException ex) {
                            debug.exception(1, ex);
                        }
                    }
                }
            }, "Periodic Display Updater").start();
        }

        // ********** IMPLEMENTS ScreenUpdatePolicy **********
        public void updateFace(int x, int y, int width, int height) {
            // A non-empty pending region is widened to the union with the new one. Otherwise the
            // new region replaces it.
            synchronized (updateClip) {
                if (updateClip.width != 0 && updateClip.height != 0) {
                    Rectangle region = new Rectangle(x, y, width, height);
                    updateClip.setBounds(updateClip.union(region));
                } else {
                    updateClip.setBounds(x, y, width, height);
                }
                // Wait until the updater thread has flushed the region
                try {
                    // wait releases the lock so the updater can flush. A zero-sized region is
                    // never flushed itself, so such a caller waits for the next flush caused by
                    // someone else.
                    updateClip.wait();
                } catch (InterruptedException ex) {
                    debug.exception(1, ex);
                }
            }
        }

        public void updateFace() {
        }

        // ********** IMPLEMENTS Observer **********
        public void update(ObservableGraphics observedObject,
                int x, int y, int width, int height) {
        }

        /**
         * This returns the internal array, so writes to it change the bounds that
         * setFaceRefreshRate checks.
         */
        public int[] getFaceRefreshRateRange() {
            return faceRefreshRateRange;
        }

        public int setFaceRefreshRate(int rate) {
            // A rate outside the range is ignored and the current rate is returned. The sleep time
            // is whole milliseconds per frame, for example 30 gives 33.
            if (rate >= faceRefreshRateRange[0] && rate <= faceRefreshRateRange[1]) {
                synchronized (updateClip) {
                    faceRefreshRate = rate;
                    sleepTime = 1000 / rate;
                }
            }
            return faceRefreshRate;
        }

        public int getFaceRefreshRate() {
            int rate;
            synchronized (updateClip) {
                rate = faceRefreshRate;
            }
            return rate;
        }

        // ********** OVERRIDES Object **********
        /** A textual description of this object */
        public String toString() {
            return "[PeriodicFaceUpdatePolicy, refresh rate = " + faceRefreshRate + "rateRange = ("
                    + faceRefreshRateRange[0] + " - " + faceRefreshRateRange[1] + ")]";
        }
    }
    // End PeriodicFaceUpdatePolicy

    private JComponent moviePlayingSurface;

    /**
     * The surface is created once, made transparent and placed over the face bounds of the
     * emulator component.
     */
    private JComponent getMovieComponent() {
        if (moviePlayingSurface == null) {
            moviePlayingSurface = new JComponent() {
                public void paint(Graphics g) {
                    List<MediaPlayer> players = MMAPIVideoImages.getInstance().getPlayers();
                    List<Image> movieFrames =
                            MMAPIVideoImages.getInstance().getMovieFrames();
                    // While video is paused no frames are drawn, so the face keeps the last frames
                    // it received.
                    if (MediaBridge.isVideoPaused()) {

                    } else {
                        if (players.size() > 0) {

                            // Players and frames are walked in step. The two lists must have the
                            // same order and length, or imgs.next throws NoSuchElementException.
                            Iterator<MediaPlayer> iter = players.iterator();
                            Iterator<Image> imgs = movieFrames.iterator();
                            while (iter.hasNext()) {
                                MediaPlayer player = iter.next();
                                Image img = imgs.next();
                                if (player.isVisible()) {
                                    if (!player.isFullScreenMode()) {
                                        Rectangle bounds = player.getMovieBounds();
                                        Rectangle clippingArea = player.getClippingArea();

                                        Graphics gc = ScreenImplMMAPI.this.getDisplayGraphics();
                                        // In full-screen mode the display area begins at the face
                                        // top, so the origin is shifted up by the region's y
                                        // offset.
                                        if (ScreenImplMMAPI.this.isFullScreenMode()) {
                                            gc.translate(0, -displayBoundsInFace.y);
                                        }

                                        // The clipping area is relative to the movie bounds. For
                                        // example, clip x 5 with bounds x 10 starts at 15.
                                        if (clippingArea != null) {
                                            gc.setClip(clippingArea.x + bounds.x, clippingArea.y + bounds.y, (int) clippingArea.getWidth(), (int) clippingArea.getHeight());
                                        }

                                        gc.drawImage(img, (int) bounds.getX(), (int) bounds.getY(), (int) bounds.getWidth(),
                                                (int) bounds.getHeight(), moviePlayingSurface);
                                        if (ScreenImplMMAPI.this.isFullScreenMode()) {
                                            gc.translate(0, displayBoundsInFace.y);
                                        }
                                        gc.dispose();


                                    } else {

                                        // A full-screen player covers the whole face. With an
                                        // ellipse it draws through the graphics clipped to the
                                        // display area.
                                        Graphics fc;
                                        if (clippingEllipse != null) {
                                            fc = ScreenImplMMAPI.this.getDisplayGraphics();
                                        } else {
                                            fc = ScreenImplMMAPI.this.getFaceGraphics();
                                        }
                                        fc.drawImage(img, 0, 0, faceBounds.width, faceBounds.height, moviePlayingSurface);
                                        fc.dispose();
                                    }
                                }
                            }

                        }

                    }
                }
            };
            moviePlayingSurface.setOpaque(false);
            this.getComponent().add(moviePlayingSurface);
            moviePlayingSurface.setBounds(faceBounds);
        }
        return moviePlayingSurface;
    }

    public synchronized void addMediaPlayer(MediaPlayer mediaPlayer) {
        MMAPIVideoImages.getInstance().addMediaPlayer(mediaPlayer, getMovieComponent());
    }

    public synchronized void removeMediaPlayer(MediaPlayer player) {
        MMAPIVideoImages.getInstance().removeMediaPlayer(player);
    }

    public InputStream getImageAsStream(MediaPlayer player, String imgFormat) throws IOException {
        Image img = MMAPIVideoImages.getInstance().getMovieFrame(player);

        // When the player has no frame, the result is an empty stream, not an error.
        if (img == null) {
            return new ByteArrayInputStream(new byte[0]);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // The snapshot takes the size of the movie bounds, and the frame is drawn unscaled at the
        // origin. A larger frame is cropped, a smaller one leaves black. The RGB type drops alpha.
        BufferedImage image = new BufferedImage((int) player.getMovieBounds().getWidth(),
                (int) player.getMovieBounds().getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics gc = image.getGraphics();
        gc.drawImage(img, 0, 0, this.getComponent());
        gc.dispose();
        // ImageIO.write returns false when no writer exists for the format, and the stream is then
        // empty.
        ImageIO.write(image, imgFormat, outputStream);

        return new ByteArrayInputStream(outputStream.toByteArray());
    }

    /**
     * Specifies whether the MIDlet is in active state. If it
     * is not, this screen and all of the repaint requests should be ignored.
     *
     * @param state if true, we are active and any graphics
     *              updates and events can be processed, 
     *              otherwise they should be ignored.
     */
    public void setActive(boolean state) {
        active = state;
    }

    /**
     * Checks out if the MIDlet is in active state. If it
     * is not, this screen and all of the repaint requests should be ignored.
     *
     * @return true if we are active and any graphics updates
     *         and events can be processed, false otherwise they should
     *         be ignored.
     */
    protected boolean isActive() {
        return active;
    }

    /**
     * The face area is filled in unscaled component coordinates, and the caller's clip is restored
     * afterwards.
     */
    public void clear(Graphics graphics) {
        graphics.setColor(Color.GRAY);
        if (clippingEllipse != null) {
            Shape oldClip = graphics.getClip();
            graphics.setClip(clippingEllipse);
            graphics.fillRect(faceBounds.x, faceBounds.y, faceBounds.width,
                    faceBounds.height);
            graphics.setClip(oldClip);
        } else {
            graphics.fillRect(faceBounds.x, faceBounds.y, faceBounds.width,
                    faceBounds.height);
        }
    }
}
