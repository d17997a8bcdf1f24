package B;

/** A line that may be shown (gridlines, drop, high-low, series and leader lines; base of axes, trendlines, error bars). */
public class FC {
    public boolean m_bVisible;
    public O.PZ m_line = new O.PZ();

    public boolean isVisible() { return m_bVisible; }
    public S.MC getRWLine() { return new BD(null, null, m_line); }
}
