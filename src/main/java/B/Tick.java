package B;

/** An axis's major or minor tick marks (0 none, 1 in, 2 out, 3 cross) and the tick labels' place (0 none, 1 low, 2 high, 3 next to the axis). */
public class Tick {
    private final int m_nDefaultStyle;
    public int m_nStyle;
    public int m_nLabelPosition = 3;

    public Tick(int defaultStyle) {
        m_nStyle = m_nDefaultStyle = defaultStyle;
    }

    public boolean isDefaultStyle() { return m_nStyle == m_nDefaultStyle; }
    public int getStyle() { return m_nStyle; }
    public int getLabelPosition() { return m_nLabelPosition; }
}
