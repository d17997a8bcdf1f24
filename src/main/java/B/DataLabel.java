package B;

/**
 * The data labels of a series or a point, with their style: what they show (bits 1 series name, 2 category name,
 * 4 value, 8 percent, 0x10 bubble size), the separator, the place (0 none, 1 outEnd to 9 bestFit) and whether the
 * text is automatic; a label of its own gives text, layout and format.
 */
public class DataLabel {
    public TextItem m_label;
    public short m_sType;
    public String m_separator;
    public short m_sPosition;
    public boolean m_bAutoText = true;
    public ChartLine m_leaderLines = new ChartLine();

    /** the style is kept here too */
    public DataLabel getStyleImpl() { return this; }
    public boolean hasLabel() { return m_label != null; }
    public boolean hasStyle() { return m_sType != 0; }
    public TextItem getLabelImpl() { return m_label; }
    public short getPosition() { return m_sPosition; }
    public boolean isAutoText() { return m_bAutoText; }
    public ChartLine getLeaderLines() { return m_leaderLines; }
}
