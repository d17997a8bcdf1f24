package B;

/** A data point of a series; each setting is its own where set (non-null), else the series' applies. */
public class QI {
    public P_2 m_backDrop;
    public Integer m_explosion;
    public Boolean m_invertNegative;
    public PC m_marker;
    public MI m_dataLabel = new MI();

    public boolean hasBackDrop() { return m_backDrop != null; }
    public P_2 getBackDropImpl() { return m_backDrop; }
    public boolean hasExplosion() { return m_explosion != null; }
    public int getExplosion() { return m_explosion; }
    public boolean hasInvertNegative() { return m_invertNegative != null; }
    public boolean isInvertNegative() { return m_invertNegative; }
    public boolean hasMarker() { return m_marker != null; }
    public PC getMarker() { return m_marker; }
}
