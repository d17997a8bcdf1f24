package B;

/** A title of the chart or of an axis, written when visible. */
public class Title extends TextItem {
    public boolean m_bVisible;

    public boolean isVisible() { return m_bVisible; }
}
