package B;

/**
 * A chart text item (the chart and plot areas, titles, the legend, labels): its text and font, its layout, its
 * number format and its area format.
 */
public class TextItem extends AreaFormat {
    /** the item's own layout, or null for an automatic one */
    public Location m_location;
    /** the text, or null where the item has only font properties */
    public String m_sText;
    public String m_sFontName;
    /** the font size in points, 0 for the default */
    public double m_dFontSize;
    public boolean m_bBold, m_bItalic, m_bUnderline, m_bStrike;
    /** the font colour's palette index, -1 for automatic */
    public int m_nFontColor = -1;
    /** the text rotation in degrees */
    public int m_nRotation;
    /** the number format, null for the default */
    public ZI.NumberFormat m_valueFormat;
    public boolean m_bValueFormatLinked;
    /** the client in whose locale the number format is shown */
    public ZI.UIClient m_group;

    /** true where the item has a layout of its own; otherwise it gets an automatic one until clearLocation */
    public boolean checkLocation() {
        if (m_location != null)
            return true;
        m_location = new Location();
        return false;
    }

    public Location getLocation() { return m_location; }
    public void clearLocation() { m_location = null; }
    public boolean isDefaultValueFormat() { return m_valueFormat == null; }
    public ZI.UIClient getGroup() { return m_group; }

    /** true where fill and line are automatic (the flag, true from the writer, is not used) */
    public boolean isDefaultBackDropFormat(boolean flag) { return new FillLineFormat(null, m_fill, m_line).isDefaultFormat(); }
}
