package O;

/** A line: automatic or not, its width in EMUs (12700 a point), palette colour and dash style. */
public class LineFormat {
    public boolean m_bAuto = true;
    public boolean m_bTransparent;
    public int m_nWidthEMUs;
    public int m_nColor;
    /** 1 solid, 2 dot, 3 sysDash, 4 dash, 5 dashDot, 6 lgDash, 7 lgDashDot, 8 lgDashDotDot, 9 sysDashDotDot */
    public int m_nStyle = 1;

    public boolean isAuto() { return m_bAuto; }
    public boolean isTransparent() { return m_bTransparent; }
    public int getWidthEMUs() { return m_nWidthEMUs; }
    public int getColor() { return m_nColor; }
    public int getStyle() { return m_nStyle; }
}
