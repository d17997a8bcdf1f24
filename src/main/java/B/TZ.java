package B;

/** A legend entry: hidden or shown, with a text format of its own or none. */
public class TZ {
    public boolean m_bVisible = true;
    public MZ m_label;

    public boolean isVisible() { return m_bVisible; }
    public boolean hasLabel() { return m_label != null; }
    public MZ getLabelImpl() { return m_label; }
}
