package B;

/** A data point of a series; each setting is its own where set (non-null), else the series' applies. */
public class DataPoint {
    public AreaFormat m_backDrop;
    public Integer m_explosion;
    public Boolean m_invertNegative;
    public Marker m_marker;
    public DataLabel m_dataLabel = new DataLabel();

    public boolean hasBackDrop() { return m_backDrop != null; }
    public AreaFormat getBackDropImpl() { return m_backDrop; }
    public boolean hasExplosion() { return m_explosion != null; }
    public int getExplosion() { return m_explosion; }
    public boolean hasInvertNegative() { return m_invertNegative != null; }
    public boolean isInvertNegative() { return m_invertNegative; }
    public boolean hasMarker() { return m_marker != null; }
    public Marker getMarker() { return m_marker; }
}
