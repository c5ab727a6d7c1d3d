/*
 * Wraps a Graphics2D so that drawing can be tracked. State calls go to the target unchanged.
 * Drawing calls go to the target and then report the touched rectangle to each observer. The
 * rectangle is worked out from the call's arguments, mapped through the target's current
 * transform, and not cut by the clip, so a fully clipped primitive still reports. Copies made by
 * create share one observer list, so an observer added through any copy hears every copy's
 * drawing.
 */
package com.sun.kvem;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Graphics2D that draws on its target and, after each drawing primitive, tells its observers
 * the region the primitive touched, in the target's device pixels. Copies made with create draw
 * on copies of the target and tell the same observers.
 */
public class ObservableGraphics extends Graphics2D {

    /** Told on the drawing thread after each primitive. */
    public interface Observer {
        void update(ObservableGraphics src, int x, int y, int width, int height);
    }

    /**
     * Every call goes to this target. dispose disposes it.
     */
    private final Graphics2D target;

    /**
     * This list is shared with every copy made by create. As a copy-on-write list, it lets
     * observers be added while drawn is iterating it.
     */
    private final List<Observer> observers;

    public ObservableGraphics(Graphics2D target) {
        this(target, new CopyOnWriteArrayList<Observer>());
    }

    /**
     * create passes its own list here, not a copy of it.
     */
    private ObservableGraphics(Graphics2D target, List<Observer> observers) {
        this.target = target;
        this.observers = observers;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    /** Tells the observers that the user-space rectangle was drawn. */
    private void drawn(double x, double y, double width, double height) {
        // Skips the transform work when nobody listens.
        if (observers.isEmpty()) {
            return;
        }
        // Transforming the rectangle's shape and taking integer bounds gives the covering device
        // rectangle. For example, with scale 2 and a translation of (10,0), the user rectangle
        // (1,1,3,2) becomes (12,2,6,4). Under a rotation the report is the bounding box of the
        // rotated rectangle.
        Rectangle r = target.getTransform().createTransformedShape(
                new Rectangle2D.Double(x, y, width, height)).getBounds();
        for (Observer observer : observers) {
            observer.update(this, r.x, r.y, r.width, r.height);
        }
    }

    /** An outline reaches one pixel past its shape's bounds. */
    private void drawn(Shape shape, int outline) {
        // For a polygon through (0,0), (4,0) and (4,3) the bounds are 4 by 3. A drawn outline
        // therefore reports 5 by 4, and a fill reports 4 by 3.
        Rectangle2D b = shape.getBounds2D();
        drawn(b.getX(), b.getY(), b.getWidth() + outline, b.getHeight() + outline);
    }

    private void drawnText(String s, float x, float y) {
        FontMetrics fm = target.getFontMetrics();
        // The rectangle is measured from the baseline y with the current font. With ascent 10,
        // descent 3 and baseline 20, it spans rows 10 to 22, a height of 13.
        drawn(x, y - fm.getAscent(), fm.stringWidth(s), fm.getAscent() + fm.getDescent());
    }

    private void drawnText(AttributedCharacterIterator text, float x, float y) {
        // TextLayout cannot be built from empty text, and such text draws nothing.
        if (text.getBeginIndex() == text.getEndIndex()) {
            return;
        }
        Rectangle2D b = new TextLayout(text, getFontRenderContext()).getBounds();
        // The layout bounds are relative to the baseline origin, so they are shifted by x and y.
        drawn(x + b.getX(), y + b.getY(), b.getWidth() + 1, b.getHeight() + 1);
    }

    private void drawnImage(Image img, int x, int y) {
        // getWidth and getHeight return -1 while the size is not yet known. Clamping turns that
        // into an empty report instead of a negative one.
        drawn(x, y, Math.max(0, img.getWidth(null)), Math.max(0, img.getHeight(null)));
    }

    private static int span(int a, int b) {
        // Counts pixels inclusively, in either order. For example, x from 5 to 2 spans 4 columns.
        return Math.abs(b - a) + 1;
    }

    // ********** Graphics **********

    public Graphics create() {
        // The copy gets the same list, so observers added later through either object hear both.
        return new ObservableGraphics((Graphics2D) target.create(), observers);
    }

    public void dispose() {
        // Only the target is disposed. The observers stay in the shared list.
        target.dispose();
    }

    public void translate(int x, int y) {
        target.translate(x, y);
    }

    public Color getColor() {
        return target.getColor();
    }

    public void setColor(Color c) {
        target.setColor(c);
    }

    public void setPaintMode() {
        target.setPaintMode();
    }

    public void setXORMode(Color c) {
        target.setXORMode(c);
    }

    public Font getFont() {
        return target.getFont();
    }

    public void setFont(Font font) {
        target.setFont(font);
    }

    public FontMetrics getFontMetrics(Font f) {
        return target.getFontMetrics(f);
    }

    public Rectangle getClipBounds() {
        return target.getClipBounds();
    }

    public void clipRect(int x, int y, int width, int height) {
        target.clipRect(x, y, width, height);
    }

    public void setClip(int x, int y, int width, int height) {
        target.setClip(x, y, width, height);
    }

    public Shape getClip() {
        return target.getClip();
    }

    public void setClip(Shape clip) {
        target.setClip(clip);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        target.copyArea(x, y, width, height, dx, dy);
        // Only the destination area changes, so only it is reported.
        drawn(x + dx, y + dy, width, height);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        target.drawLine(x1, y1, x2, y2);
        // For example, drawLine(5,7,2,7) reports (2,7,4,1).
        drawn(Math.min(x1, x2), Math.min(y1, y2), span(x1, x2), span(y1, y2));
    }

    public void drawRect(int x, int y, int width, int height) {
        target.drawRect(x, y, width, height);
        // The outline includes its right and bottom edges, so it covers width+1 by height+1
        // pixels. The same holds for the other outlined primitives below, while fills cover
        // exactly width by height.
        drawn(x, y, width + 1, height + 1);
    }

    public void fillRect(int x, int y, int width, int height) {
        target.fillRect(x, y, width, height);
        drawn(x, y, width, height);
    }

    public void clearRect(int x, int y, int width, int height) {
        target.clearRect(x, y, width, height);
        drawn(x, y, width, height);
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        target.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        drawn(x, y, width + 1, height + 1);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        target.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        drawn(x, y, width, height);
    }

    public void drawOval(int x, int y, int width, int height) {
        target.drawOval(x, y, width, height);
        drawn(x, y, width + 1, height + 1);
    }

    public void fillOval(int x, int y, int width, int height) {
        target.fillOval(x, y, width, height);
        drawn(x, y, width, height);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        target.drawArc(x, y, width, height, startAngle, arcAngle);
        drawn(x, y, width + 1, height + 1);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        target.fillArc(x, y, width, height, startAngle, arcAngle);
        drawn(x, y, width, height);
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        target.drawPolyline(xPoints, yPoints, nPoints);
        drawn(new Polygon(xPoints, yPoints, nPoints), 1);
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        target.drawPolygon(xPoints, yPoints, nPoints);
        drawn(new Polygon(xPoints, yPoints, nPoints), 1);
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        target.fillPolygon(xPoints, yPoints, nPoints);
        drawn(new Polygon(xPoints, yPoints, nPoints), 0);
    }

    public void drawString(String str, int x, int y) {
        target.drawString(str, x, y);
        drawnText(str, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        target.drawString(iterator, x, y);
        drawnText(iterator, x, y);
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        boolean done = target.drawImage(img, x, y, observer);
        // The size cannot be read from a null image, so nothing is reported for one.
        if (img != null) {
            drawnImage(img, x, y);
        }
        return done;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height,
            ImageObserver observer) {
        boolean done = target.drawImage(img, x, y, width, height, observer);
        // The requested destination rectangle is reported without reading the image, so a null
        // image reports here too.
        drawn(x, y, width, height);
        return done;
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        boolean done = target.drawImage(img, x, y, bgcolor, observer);
        if (img != null) {
            drawnImage(img, x, y);
        }
        return done;
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
            ImageObserver observer) {
        boolean done = target.drawImage(img, x, y, width, height, bgcolor, observer);
        drawn(x, y, width, height);
        return done;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
            int sx2, int sy2, ImageObserver observer) {
        boolean done = target.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
        // The destination corners may come in either order, which mirrors the image. The min and
        // abs of the corners give the same rectangle: dx1 10 and dx2 2 give x 2 and width 8.
        drawn(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1));
        return done;
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
            int sx2, int sy2, Color bgcolor, ImageObserver observer) {
        boolean done = target.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor,
                observer);
        drawn(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1));
        return done;
    }

    // ********** Graphics2D **********

    public void draw(Shape s) {
        target.draw(s);
        drawn(s, 1);
    }

    public void fill(Shape s) {
        target.fill(s);
        drawn(s, 0);
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        boolean done = target.drawImage(img, xform, obs);
        if (img != null) {
            // The image's own rectangle at the origin is mapped by xform here, and then by the
            // target's transform inside drawn.
            drawn(xform.createTransformedShape(new Rectangle(
                    Math.max(0, img.getWidth(null)), Math.max(0, img.getHeight(null)))), 0);
        }
        return done;
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        target.drawImage(img, op, x, y);
        // Without an op, the raster's bounds are used. With one, the op's getBounds2D gives the
        // filtered result's bounds, which may differ in size. Either is then offset by x and y.
        Rectangle2D b = op == null ? img.getRaster().getBounds() : op.getBounds2D(img);
        drawn(x + b.getX(), y + b.getY(), b.getWidth(), b.getHeight());
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        target.drawRenderedImage(img, xform);
        // A rendered image's rectangle starts at its minimum coordinates, which need not be zero.
        drawn(xform.createTransformedShape(new Rectangle(img.getMinX(), img.getMinY(),
                img.getWidth(), img.getHeight())), 0);
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        target.drawRenderableImage(img, xform);
        drawn(xform.createTransformedShape(new Rectangle2D.Float(img.getMinX(), img.getMinY(),
                img.getWidth(), img.getHeight())), 0);
    }

    public void drawString(String str, float x, float y) {
        target.drawString(str, x, y);
        drawnText(str, x, y);
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        target.drawString(iterator, x, y);
        drawnText(iterator, x, y);
    }

    public void drawGlyphVector(GlyphVector g, float x, float y) {
        target.drawGlyphVector(g, x, y);
        // The visual bounds are relative to the glyph origin, so they are shifted by x and y, and
        // one pixel is added each way.
        Rectangle2D b = g.getVisualBounds();
        drawn(x + b.getX(), y + b.getY(), b.getWidth() + 1, b.getHeight() + 1);
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        // This and the rest of the calls below only forward to the target. None of them draws, so
        // none reports.
        return target.hit(rect, s, onStroke);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return target.getDeviceConfiguration();
    }

    public void setComposite(Composite comp) {
        target.setComposite(comp);
    }

    public void setPaint(Paint paint) {
        target.setPaint(paint);
    }

    public void setStroke(Stroke s) {
        target.setStroke(s);
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        target.setRenderingHint(hintKey, hintValue);
    }

    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return target.getRenderingHint(hintKey);
    }

    public void setRenderingHints(Map<?, ?> hints) {
        target.setRenderingHints(hints);
    }

    public void addRenderingHints(Map<?, ?> hints) {
        target.addRenderingHints(hints);
    }

    public RenderingHints getRenderingHints() {
        return target.getRenderingHints();
    }

    public void translate(double tx, double ty) {
        target.translate(tx, ty);
    }

    public void rotate(double theta) {
        target.rotate(theta);
    }

    public void rotate(double theta, double x, double y) {
        target.rotate(theta, x, y);
    }

    public void scale(double sx, double sy) {
        target.scale(sx, sy);
    }

    public void shear(double shx, double shy) {
        target.shear(shx, shy);
    }

    public void transform(AffineTransform tx) {
        target.transform(tx);
    }

    public void setTransform(AffineTransform tx) {
        target.setTransform(tx);
    }

    public AffineTransform getTransform() {
        return target.getTransform();
    }

    public Paint getPaint() {
        return target.getPaint();
    }

    public Composite getComposite() {
        return target.getComposite();
    }

    public void setBackground(Color color) {
        target.setBackground(color);
    }

    public Color getBackground() {
        return target.getBackground();
    }

    public Stroke getStroke() {
        return target.getStroke();
    }

    public void clip(Shape s) {
        target.clip(s);
    }

    public FontRenderContext getFontRenderContext() {
        return target.getFontRenderContext();
    }
}
