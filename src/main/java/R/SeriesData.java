package R;

/**
 * A series of a chart data source, or one part of a series. A series keeps its literal name and its parts:
 * 0 name, 1 values, 2 categories (or x values), 3 bubble sizes. A part is a range of a sheet or literal values.
 */
public class SeriesData {
    private static final SeriesData NONE = new SeriesData();

    public String m_sName;
    public SeriesData[] m_parts = new SeriesData[4];
    /** the sheet of a part that is a range, else null */
    public Sheet m_sheet;
    /** the range, 0-based and inclusive */
    public int m_nRow1, m_nCol1, m_nRow2, m_nCol2;
    /** the literal values of a part, one row, else null */
    public ZI.ValueArray m_values;
    /** "numeric" or "text", or null to let the data source work it out */
    public String m_sType;

    public SeriesData() {
    }

    /** a part that is a range of a sheet */
    public SeriesData(Sheet sheet, int row1, int col1, int row2, int col2) {
        m_sheet = sheet;
        m_nRow1 = row1;
        m_nCol1 = col1;
        m_nRow2 = row2;
        m_nCol2 = col2;
    }

    /** a part given as literal values */
    public SeriesData(ZI.ValueArray values) {
        m_values = values;
    }

    /** the part (an empty one where the series has none) */
    public SeriesData getPart(int part) {
        return m_parts[part] != null ? m_parts[part] : NONE;
    }

    /** the part's reference in file form, e.g. Sheet1!$B$2:$B$5 when absolute; null where the part is no range */
    public String getReference(boolean absolute) {
        if (m_sheet == null)
            return null;
        String sheet = m_sheet.getName();
        if (!sheet.matches("[A-Za-z_][A-Za-z0-9_.]*"))
            sheet = "'" + sheet.replace("'", "''") + "'";
        String ref = sheet + "!" + cell(m_nRow1, m_nCol1, absolute);
        return m_nRow2 == m_nRow1 && m_nCol2 == m_nCol1 ? ref : ref + ":" + cell(m_nRow2, m_nCol2, absolute);
    }

    private static String cell(int row, int col, boolean absolute) {
        String d = absolute ? "$" : "", letters = "";
        for (int c = col + 1; c > 0; c = (c - 1) / 26)
            letters = (char) ('A' + (c - 1) % 26) + letters;
        return d + letters + d + (row + 1);
    }

    /** the series' literal name */
    public String getName() {
        return m_sName;
    }
}
