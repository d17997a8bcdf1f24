package B;

/** A legend entry: hidden or shown, with a text format of its own or none. */
public class LegendEntry {
    public boolean m_bVisible = true;
    public TextItem m_label;

    public boolean isVisible() { return m_bVisible; }
    public boolean hasLabel() { return m_label != null; }
    public TextItem getLabelImpl() { return m_label; }
}
