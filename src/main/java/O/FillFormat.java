package O;

/** A fill: automatic, solid (or a gradient given as DrawingML), a pattern, or none. Colours are palette indexes. */
public class FillFormat {
    public static final int AUTO = 0, SOLID = 1, PATTERN = 2, NONE = 3;

    public int m_nType = AUTO;
    /** a ready <a:gradFill> element that replaces a solid fill, or null */
    public String m_sGradient;
    public int m_nForegroundColor;
    public int m_nBackgroundColor;
    /** the pattern, column by column of the 6 x 8 pattern grid (0 pct5, 1 pct50, 8 pct10 ...) */
    public int m_nPattern;

    public boolean isAuto() { return m_nType == AUTO; }
    public boolean isSolid() { return m_nType == SOLID; }
    public boolean isPattern() { return m_nType == PATTERN; }
    public boolean isGradient() { return m_sGradient != null; }
    public boolean isTransparent() { return m_nType == NONE; }
    public String getGradientString() { return m_sGradient; }
    public int getForegroundColor() { return m_nForegroundColor; }
    public int getBackgroundColor() { return m_nBackgroundColor; }
    public int getPattern() { return m_nPattern; }
}
