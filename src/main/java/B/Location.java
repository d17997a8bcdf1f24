package B;

/** Where a chart text item or the plot sits: automatic, or in fractions of the chart area. */
public class Location {
    public boolean m_bAutoLocation = true, m_bAutoSize = true;
    /** true to move the item by an offset from its automatic place */
    public boolean m_bUsesOffset;
    public double m_dXOffset, m_dYOffset;
    /** true where the plot's place is that of its inner area, without tick labels */
    public boolean m_bInner;
    public double m_dX, m_dY, m_dWidth, m_dHeight;

    public RWLocation getRWLocation() { return new RWLocation(); }

    /** The location as the writer reads it. */
    public class RWLocation {
        public boolean isAutoLocation() { return m_bAutoLocation; }
        public boolean isAutoSize() { return m_bAutoSize; }
        public boolean usesOffset() { return m_bUsesOffset; }
        public double getXOffset() { return m_dXOffset; }
        public double getYOffset() { return m_dYOffset; }
        public boolean isInner() { return m_bInner; }
        public double getX() { return m_dX; }
        public double getY() { return m_dY; }
        public double getWidth() { return m_dWidth; }
        public double getHeight() { return m_dHeight; }
    }
}
