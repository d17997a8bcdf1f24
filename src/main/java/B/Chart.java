package B;

/**
 * A chart and its model: title, plot, legend, chart area (m_label), print settings, pivot source and the text
 * kept for it from a file, user shapes, and how hidden and empty values are plotted.
 */
public class Chart {
    public TextItem m_label = new TextItem();
    public Title m_title = new Title();
    public Plot m_plot = new Plot();
    public Legend m_legend = new Legend();
    public PrintInfo m_printInfo = new PrintInfo();
    public V.PivotTable m_pivotSource;
    /** pivotSource and pivotFmts elements kept from a file, written as they are */
    public String m_sPivotSourceText, m_sPivotFmtsText;
    /** the relationship of the chart's user shapes (written as rId1), or null */
    public Object m_userShapeRel;
    public boolean m_bPlotVisibleValuesOnly = true;
    /** 0 gap, 1 zero, 2 span */
    public int m_nPlotEmptyValuesType;

    /** the plain model needs nothing done before it is written */
    public void prepareForFile() {
    }

    public PrintInfo getPrintInfo() { return m_printInfo; }
    public Object getUserShapeRel() { return m_userShapeRel; }
    public String getPivotSourceText() { return m_sPivotSourceText; }
    public String getPivotFmtsText() { return m_sPivotFmtsText; }
    public V.PivotTable getPivotSource() { return m_pivotSource; }
    public Title getTitle() { return m_title; }
    public Plot getPlot() { return m_plot; }
    public Legend getLegend() { return m_legend; }

    /** true where any chart group is 3-D */
    public boolean do3Dimensional() {
        for (int i = 0; i < m_plot.m_groups.getSize(); i++)
            if (((ChartGroup) m_plot.m_groups.getObject(i)).do3Dimensional())
                return true;
        return false;
    }

    public boolean isPlotVisibleValuesOnly() { return m_bPlotVisibleValuesOnly; }
    public int getPlotEmptyValuesType() { return m_nPlotEmptyValuesType; }
}
