package R;

/** A chart frame: a chart placed in a sheet's drawing, with its data source, style and palette. */
public class ChartFrame {
    public Drawing m_dg;
    public B.DataSource m_dataSource;
    public B.Chart m_chart = new B.Chart();
    /** the c:style number, 0 for none */
    public int m_nStyle;
    public B.Palette m_palette = new B.Palette();

    public ChartFrame(Sheet sheet, BookDataSource dataSource) {
        m_dg = new Drawing(sheet);
        m_dataSource = dataSource;
    }

    public B.DataSource getDataSource() { return m_dataSource; }
    public B.Chart getChart() { return m_chart; }
    public int getStyle() { return m_nStyle; }
    /** the chart serves as its own model */
    public B.Chart getChartModel() { return m_chart; }
    public B.Palette getPalette() { return m_palette; }
}
