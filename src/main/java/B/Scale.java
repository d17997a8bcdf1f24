package B;

/**
 * An axis scale. Its type (0 category, 1 value, 2 date, 3 series) comes with its class. It also says where the
 * other axis crosses this one: at the maximum, at the minimum, automatically (at zero) or at m_dIntersection.
 */
public class Scale {
    public short m_sType;
    public boolean m_bReverseOrder;
    public boolean m_bCrossMax;
    public boolean m_bCrossMin;
    public boolean m_bAutoIntersection = true;
    public double m_dIntersection;

    public short getType() { return m_sType; }
    public boolean isReverseOrder() { return m_bReverseOrder; }
    public boolean isCrossMax() { return m_bCrossMax; }
    public double getIntersection() { return m_dIntersection; }
}
