package V;

/** A pivot table, known to a chart by its name. */
public class PivotTable {
    public String m_sName;

    public String getName() { return m_sName; }
}
