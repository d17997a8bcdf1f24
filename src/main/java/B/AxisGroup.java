package B;

/** An axis group, primary or secondary: the X (category), Y (value) and Z (series, 3-D) axes of its chart groups. */
public class AxisGroup {
    public boolean m_bPrimary = true;
    public boolean m_bUsesZAxis;
    public Axis m_xAxis = new Axis(0, new CategoryScale(), false);
    public Axis m_yAxis = new Axis(1, new ValueScale(), true);
    public Axis m_zAxis = new Axis(2, new SeriesScale(), false);

    public boolean isPrimary() { return m_bPrimary; }
    public boolean usesZAxis() { return m_bUsesZAxis; }
    public Axis getXAxisImpl() { return m_xAxis; }
    public Axis getYAxisImpl() { return m_yAxis; }
    public Axis getZAxisImpl() { return m_zAxis; }
}
