package B;

/** One error bar of a series (x or y, plus or minus), shown when visible. */
public class ErrorBar extends ChartLine {
    /** 1 percentage, 2 fixed value, 3 standard deviation */
    public int m_nSource = 2;
    /** true for an end cap */
    public boolean m_bTeeTop = true;
    public double m_dValue = 1;

    public int getSource() { return m_nSource; }
    public boolean isTeeTop() { return m_bTeeTop; }
    public double getValue() { return m_dValue; }
}
