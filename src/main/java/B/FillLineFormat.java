package B;

/** A shape format made of a fill and a line, either of which may be absent; it has no shadow. */
public class FillLineFormat implements S.ShapeFormat {
    private final O.FillFormat m_fill;
    private final O.LineFormat m_pen;

    /** @param owner the element formatted; not kept */
    public FillLineFormat(Object owner, O.FillFormat fill, O.LineFormat pen) {
        m_fill = fill;
        m_pen = pen;
    }

    /** true where fill and line are both automatic */
    public boolean isDefaultFormat() { return m_fill.isAuto() && m_pen.isAuto(); }
    public boolean isFillUsed() { return m_fill != null; }
    public O.FillFormat getFill() { return m_fill; }
    public boolean isLineUsed() { return m_pen != null; }
    public O.LineFormat getPen() { return m_pen; }
    public boolean isShadow() { return false; }
}
