/*
 * Holds a chart's page setup with print-ready defaults: letter paper in landscape, one copy,
 * automatic page numbers from 1, margins of 0.75 inch top and bottom and 0.7 left and right.
 */
package B;

/** The print settings of a chart: margins in inches and the page setup. */
public class PrintInfo {
    /**
     * The paper size code that m_sPaperSize starts with.
     */
    public static final short kPaperLetter = 1;

    public double m_dBottomMargin = 0.75, m_dLeftMargin = 0.7, m_dRightMargin = 0.7, m_dTopMargin = 0.75;
    /**
     * Header and footer margins are in inches like the page margins.
     */
    public double m_dHeaderMargin = 0.3, m_dFooterMargin = 0.3;
    public short m_sPaperSize = kPaperLetter;
    public int m_nStartPageNumber = 1;
    /**
     * Landscape unless cleared.
     */
    public boolean m_bLandscape = true;
    public boolean m_bNoColor;
    public boolean m_bAutoPageNumbering = true;
    /** the horizontal and vertical resolutions in dpi, 0 for unset */
    public short m_sRes, m_sVRes;
    public int m_nNumCopies = 1;

    public double getBottomMargin() { return m_dBottomMargin; }
    public double getLeftMargin() { return m_dLeftMargin; }
    public double getRightMargin() { return m_dRightMargin; }
    public double getTopMargin() { return m_dTopMargin; }
    public double getHeaderMargin() { return m_dHeaderMargin; }
    public double getFooterMargin() { return m_dFooterMargin; }
    public short getPaperSize() { return m_sPaperSize; }
    public int getStartPageNumber() { return m_nStartPageNumber; }
    public boolean isLandscape() { return m_bLandscape; }
    public boolean isNoColor() { return m_bNoColor; }
    public boolean isAutoPageNumbering() { return m_bAutoPageNumbering; }
    public int getNumCopies() { return m_nNumCopies; }
}
