package B;

/**
 * A series of a chart group: its type (as ChartGroup's), its index in the data source and display order, marker or
 * explosion, points, labels, trendlines, error bars (0 x plus, 1 x minus, 2 y plus, 3 y minus), shape and format.
 */
public class Series {
    public short m_sType;
    public int m_nIndex;
    public int m_nDisplayOrder;
    public boolean m_bInvertNegative;
    /** the series' marker, null for the automatic one */
    public Marker m_marker;
    public int m_nExplosion;
    public DataPoint[] m_points = new DataPoint[0];
    public DataLabel m_dataLabel = new DataLabel();
    public TrendLine[] m_trendLines = new TrendLine[0];
    public ErrorBar[] m_errorBars = { new ErrorBar(), new ErrorBar(), new ErrorBar(), new ErrorBar() };
    public boolean m_bCylinder, m_bPyramid;
    public AreaFormat m_backDrop = new AreaFormat();

    public Series(int type, int index) {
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
    public DataPoint getDataPoint(int i) { return m_points[i]; }
    public DataPoint getDataPointImpl(int i) { return m_points[i]; }
    public DataLabel getDataLabel() { return m_dataLabel; }
    public int getTrendLineCount() { return m_trendLines.length; }
    public TrendLine getTrendLineImpl(int i) { return m_trendLines[i]; }
    public ErrorBar getErrorBarsImpl(int i) { return m_errorBars[i]; }
    public boolean isCylinder() { return m_bCylinder; }
    public boolean isPyramid() { return m_bPyramid; }
    public AreaFormat getBackDrop() { return m_backDrop; }
}
