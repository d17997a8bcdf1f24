package B;

/** An area format: fill and line. */
public class AreaFormat {
    public O.FillFormat m_fill = new O.FillFormat();
    public O.LineFormat m_line = new O.LineFormat();

    public O.FillFormat getFill() { return m_fill; }
    public O.LineFormat getLineStyle() { return m_line; }
}
