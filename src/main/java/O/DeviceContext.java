package O;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * The product's device context: wraps the Graphics a drawer draws on, with the resolution, the
 * antialiasing and the image map that records the hot spots the drawer marks.
 */
public class DeviceContext {
    private final Graphics m_graphics;
    private double m_resX = 96;
    private double m_resY = 96;
    private ImageMap m_imageMap;

    public DeviceContext(Graphics graphics) {
        m_graphics = graphics;
    }

    /** the Graphics to draw on */
    public Graphics getGraphics() {
        return m_graphics;
    }

    /** brush patterns are the drawer's own Paints on the Graphics here, so there is nothing to scale */
    public void setScaleBrushes(boolean scale) {
    }

    /** the device resolution in dots per inch (96 until set) */
    public void setPixelRes(double x, double y) {
        m_resX = x;
        m_resY = y;
    }

    public static int round(double value) {
        return (int) Math.round(value);
    }

    public int getActualPixelsX() {
        return round(m_resX);
    }

    public int getActualPixelsY() {
        return round(m_resY);
    }

    /** 1 turns antialiasing on, 0 off */
    public void setAntialiasing(short mode) {
        ((Graphics2D) m_graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, mode == 1 ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /** the map that records the hot spots; null records none */
    public void setImageMap(ImageMap imageMap) {
        m_imageMap = imageMap;
    }

    /** marks a hot spot: an area of the image, in pixels, that links to href */
    public void addHotSpot(Rectangle area, String href) {
        if (m_imageMap != null)
            m_imageMap.add(area, href);
    }
}
