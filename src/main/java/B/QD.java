package B;

/**
 * A series of a chart group: its type (as RB's), its index in the data source and display order, marker or
 * explosion, points, labels, trendlines, error bars (0 x plus, 1 x minus, 2 y plus, 3 y minus), shape and format.
 */
public class QD {
    public short m_sType;
    public int m_nIndex;
    public int m_nDisplayOrder;
    public boolean m_bInvertNegative;
    /** the series' marker, null for the automatic one */
    public PC m_marker;
    public int m_nExplosion;
    public QI[] m_points = new QI[0];
    public MI m_dataLabel = new MI();
    public AF[] m_trendLines = new AF[0];
    public CZ[] m_errorBars = { new CZ(), new CZ(), new CZ(), new CZ() };
    public boolean m_bCylinder, m_bPyramid;
    public P_2 m_backDrop = new P_2();

    public QD(int type, int index) {
        m_sType = (short) type;
        m_nIndex = m_nDisplayOrder = index;
    }

    public short getType() { return m_sType; }
    public int getIndex() { return m_nIndex; }
    public int getDisplayOrder() { return m_nDisplayOrder; }
    public boolean isInvertNegative() { return m_bInvertNegative; }
    public boolean isDefaultMarker() { return m_marker == null; }
    public boolean isDefaultExplosion() { return m_nExplosion == 0; }
    public int getExplosion() { return m_nExplosion; }
    public int getDataPointCount() { return m_points.length; }
    public QI getDataPoint(int i) { return m_points[i]; }
    public QI getDataPointImpl(int i) { return m_points[i]; }
    public MI getDataLabel() { return m_dataLabel; }
    public int getTrendLineCount() { return m_trendLines.length; }
    public AF getTrendLineImpl(int i) { return m_trendLines[i]; }
    public CZ getErrorBarsImpl(int i) { return m_errorBars[i]; }
    public boolean isCylinder() { return m_bCylinder; }
    public boolean isPyramid() { return m_bPyramid; }
    public P_2 getBackDrop() { return m_backDrop; }
}
