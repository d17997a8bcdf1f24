package B;

/** The legend: shown or not, its place (0 bottom, 1 top right, 2 top, 3 right, 4 left) and its entries. */
public class Legend extends TextItem {
    public boolean m_bVisible;
    public int m_nPlacement;
    public LegendEntry[] m_items = new LegendEntry[0];

    public boolean isVisible() { return m_bVisible; }
    public int getPlacement() { return m_nPlacement; }
    public int getItemCount() { return m_items.length; }
    public LegendEntry getItemImpl(int i) { return m_items[i]; }
}
