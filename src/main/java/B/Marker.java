package B;

/**
 * A marker: automatic or set, its style (0 none, 1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 dot, 7 dash,
 * 8 circle, 9 plus), size and format.
 */
public class Marker {
    public boolean m_bAuto;
    public int m_nStyle;
    public int m_nSize = 5;
    public O.FillFormat m_fill = new O.FillFormat();
    public O.LineFormat m_line = new O.LineFormat();

    /** the marker as written for a series; a set marker looks the same in every series */
    public RWMarkerImpl getRWMarker(int seriesIndex) { return new RWMarkerImpl(); }

    /** The marker as the writer reads it. */
    public class RWMarkerImpl extends FillLineFormat {
        RWMarkerImpl() {
            super(null, m_fill, m_line);
        }

        public boolean isAuto() { return m_bAuto; }
        public int getStyle() { return m_nStyle; }
        public int getSize() { return m_nSize; }
    }
}
