package ZI;

import java.util.ArrayList;

/**
 * Base of the Unicode weight tables: one per locale, built by init from the
 * data that the subclass hands over in initData().
 */
public abstract class WeightTable extends LocaleObject {
    private static final int objType = LocaleResources.newClassId();

    private int m_lcid;
    /** the weight data of each character range: first, last and data */
    private final ArrayList<Object[]> m_ranges = new ArrayList<Object[]>();
    private String m_tableData;
    private String m_extraData;

    public static int getObjType() {
        return objType;
    }

    public void init(int lcid) {
        m_lcid = lcid;
        initData();
    }

    /** hands the table's data over through addRange, setTableData and setExtraData */
    protected abstract void initData();

    protected void addRange(char first, char last, String data) {
        m_ranges.add(new Object[] { first, last, data });
    }

    protected void setTableData(String data) {
        m_tableData = data;
    }

    protected void setExtraData(String data) {
        m_extraData = data;
    }

    public int getType() {
        return objType;
    }

    public int getSubType() {
        return m_lcid;
    }

    public int getLocale() {
        return m_lcid;
    }
}
