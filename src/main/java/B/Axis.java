package B;

/** An axis: shown or deleted, its line, scale, gridlines, title, tick labels and tick marks. */
public class Axis extends ChartLine {
    /** 0 the X (category) axis, 1 the Y (value) axis, 2 the Z (series) axis */
    public int m_nType;
    /** the scale; its class gives its type: CategoryScale category, ValueScale value, DateScale date, SeriesScale series */
    public Scale m_scale;
    public boolean m_bVertical;
    public ChartLine m_majorGrid = new ChartLine(), m_minorGrid = new ChartLine();
    public Title m_title = new Title();
    public TextItem m_labels = new TextItem();
    public Tick m_majorTick = new Tick(2), m_minorTick = new Tick(0);

    public Axis(int type, Scale scale, boolean vertical) {
        m_nType = type;
        m_scale = scale;
        m_bVertical = vertical;
        m_bVisible = true;
    }

    public int getType() { return m_nType; }
    public Scale getScale() { return m_scale; }
    public ValueScale getValueScaleImpl() { return (ValueScale) m_scale; }
    public DateScale getTimeScaleImpl() { return (DateScale) m_scale; }
    public SeriesScale getSeriesScale() { return (SeriesScale) m_scale; }
    public CategoryScale getCategoryScaleImpl() { return (CategoryScale) m_scale; }
    public boolean isVertical() { return m_bVertical; }
    public ChartLine getMajorGrid() { return m_majorGrid; }
    public ChartLine getMinorGrid() { return m_minorGrid; }
    public Title getTitle() { return m_title; }
    public TextItem getLabels() { return m_labels; }
    public Tick getMajorTick() { return m_majorTick; }
    public Tick getMinorTick() { return m_minorTick; }
}
