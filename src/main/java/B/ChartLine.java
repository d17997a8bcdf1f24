package B;

/** A line that may be shown (gridlines, drop, high-low, series and leader lines; base of axes, trendlines, error bars). */
public class ChartLine {
    public boolean m_bVisible;
    public O.LineFormat m_line = new O.LineFormat();

    public boolean isVisible() { return m_bVisible; }
    public S.ShapeFormat getRWLine() { return new FillLineFormat(null, null, m_line); }
}
