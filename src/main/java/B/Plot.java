package B;

/** The plot: its area (layout and format), chart groups, axis groups, 3-D view, floor and walls. */
public class Plot {
    public TextItem m_label = new TextItem();
    /** the chart groups (ChartGroup), in drawing order */
    public ZI.ObjectList m_groups = new ZI.ObjectList(ChartGroup.class);
    /** the primary axis group, then a secondary one if any */
    public AxisGroup[] m_axes = { new AxisGroup() };
    public View3D m_threed = new View3D();
    public WallFormat m_floor = new WallFormat(), m_walls = new WallFormat();

    /** the chart groups (the flag, false from the writer, is not used) */
    public ZI.ObjectList getPlotGroups(boolean flag) { return m_groups; }
    public AxisGroup getAxesImpl(int i) { return m_axes[i]; }
    public int getAxesCount() { return m_axes.length; }
    public View3D getThreed() { return m_threed; }
    public WallFormat getFloor() { return m_floor; }
    public WallFormat getWalls() { return m_walls; }
}
