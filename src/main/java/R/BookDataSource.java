package R;

import ZI.CellValue;

/** A chart's data source: its series (see SeriesData) in the cells of a book, by index, and its title. */
public class BookDataSource implements TitledDataSource {
    private final Workbook m_book;
    /** the series; a chart series of index i reads m_series[i] */
    public SeriesData[] m_series = new SeriesData[0];
    public String m_sTitle;

    public BookDataSource(Workbook book) {
        m_book = book;
    }

    /** brings the series up to date before writing; the parts read their sheets live, so nothing is left to do */
    public void update() {
    }

    public SeriesData getSeries(int series) {
        return m_series[series];
    }

    /** the part's data type: as set, else "numeric" for literals that are all numbers, for values and sizes */
    public String getDataType(int series, int part) {
        SeriesData p = getSeries(series).getPart(part);
        if (p.m_sType != null)
            return p.m_sType;
        if (p.m_values == null)
            return part == 1 || part == 3 ? "numeric" : "text";
        for (CellValue v : p.m_values.m_rows[0])
            if (v.getType() != CellValue.NUMBER)
                return "text";
        return "numeric";
    }

    /** true for a range of more than one row and column: labels in several levels */
    public boolean isMultiLevelFormula(int series, int part) {
        SeriesData p = getSeries(series).getPart(part);
        return p.m_sheet != null && p.m_nRow2 > p.m_nRow1 && p.m_nCol2 > p.m_nCol1;
    }

    public ZI.ValueArray getValueArray(int series, int part) {
        return getSeries(series).getPart(part).m_values;
    }

    public ZI.UIClient getGroup() {
        return m_book.getGroup();
    }

    public String getTitle() {
        return m_sTitle;
    }
}
