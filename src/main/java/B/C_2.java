package B;

/** An axis group, primary or secondary: the X (category), Y (value) and Z (series, 3-D) axes of its chart groups. */
public class C_2 {
    public boolean m_bPrimary = true;
    public boolean m_bUsesZAxis;
    public D_2 m_xAxis = new D_2(0, new X_2(), false);
    public D_2 m_yAxis = new D_2(1, new NF(), true);
    public D_2 m_zAxis = new D_2(2, new UD(), false);

    public boolean isPrimary() { return m_bPrimary; }
    public boolean usesZAxis() { return m_bUsesZAxis; }
    public D_2 getXAxisImpl() { return m_xAxis; }
    public D_2 getYAxisImpl() { return m_yAxis; }
    public D_2 getZAxisImpl() { return m_zAxis; }
}
