package B;

/** An area format: fill and line. */
public class P_2 {
    public O.OZ m_fill = new O.OZ();
    public O.PZ m_line = new O.PZ();

    public O.OZ getFill() { return m_fill; }
    public O.PZ getLineStyle() { return m_line; }
}
