package B;

/** The plot: its area (layout and format), chart groups, axis groups, 3-D view, floor and walls. */
public class TB {
    public MZ m_label = new MZ();
    /** the chart groups (RB), in drawing order */
    public ZI.S_2 m_groups = new ZI.S_2(RB.class);
    /** the primary axis group, then a secondary one if any */
    public C_2[] m_axes = { new C_2() };
    public BF m_threed = new BF();
    public VF m_floor = new VF(), m_walls = new VF();

    /** the chart groups (the flag, false from the writer, is not used) */
    public ZI.S_2 getPlotGroups(boolean flag) { return m_groups; }
    public C_2 getAxesImpl(int i) { return m_axes[i]; }
    public int getAxesCount() { return m_axes.length; }
    public BF getThreed() { return m_threed; }
    public VF getFloor() { return m_floor; }
    public VF getWalls() { return m_walls; }
}
