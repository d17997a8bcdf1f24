package B;

/** An axis: shown or deleted, its line, scale, gridlines, title, tick labels and tick marks. */
public class D_2 extends FC {
    /** 0 the X (category) axis, 1 the Y (value) axis, 2 the Z (series) axis */
    public int m_nType;
    /** the scale; its class gives its type: X_2 category, NF value, FF date, UD series */
    public KD m_scale;
    public boolean m_bVertical;
    public FC m_majorGrid = new FC(), m_minorGrid = new FC();
    public JF m_title = new JF();
    public MZ m_labels = new MZ();
    public Tick m_majorTick = new Tick(2), m_minorTick = new Tick(0);

    public D_2(int type, KD scale, boolean vertical) {
        m_nType = type;
        m_scale = scale;
        m_bVertical = vertical;
        m_bVisible = true;
    }

    public int getType() { return m_nType; }
    public KD getScale() { return m_scale; }
    public NF getValueScaleImpl() { return (NF) m_scale; }
    public FF getTimeScaleImpl() { return (FF) m_scale; }
    public UD getSeriesScale() { return (UD) m_scale; }
    public X_2 getCategoryScaleImpl() { return (X_2) m_scale; }
    public boolean isVertical() { return m_bVertical; }
    public FC getMajorGrid() { return m_majorGrid; }
    public FC getMinorGrid() { return m_minorGrid; }
    public JF getTitle() { return m_title; }
    public MZ getLabels() { return m_labels; }
    public Tick getMajorTick() { return m_majorTick; }
    public Tick getMinorTick() { return m_minorTick; }
}
