package B;

/** A shape format made of a fill and a line, either of which may be absent; it has no shadow. */
public class BD implements S.MC {
    private final O.OZ m_fill;
    private final O.PZ m_pen;

    /** @param owner the element formatted; not kept */
    public BD(Object owner, O.OZ fill, O.PZ pen) {
        m_fill = fill;
        m_pen = pen;
    }

    /** true where fill and line are both automatic */
    public boolean isDefaultFormat() { return m_fill.isAuto() && m_pen.isAuto(); }
    public boolean isFillUsed() { return m_fill != null; }
    public O.OZ getFill() { return m_fill; }
    public boolean isLineUsed() { return m_pen != null; }
    public O.PZ getPen() { return m_pen; }
    public boolean isShadow() { return false; }
}
