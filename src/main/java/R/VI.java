package R;

import java.util.ArrayList;

/** A workbook: its sheets and the client it belongs to. */
public class VI {
    private final ZI.IC m_group;
    private final ArrayList<XH> m_sheets = new ArrayList<XH>();

    public VI(ZI.IC group) {
        m_group = group;
    }

    public ZI.IC getGroup() {
        return m_group;
    }

    /** adds a sheet at the end of the book */
    public XH addSheet(String name) {
        XH sheet = new XH(this, name, m_sheets.size());
        m_sheets.add(sheet);
        return sheet;
    }

    public int getSheetCount() {
        return m_sheets.size();
    }

    public XH getSheet(int index) {
        return m_sheets.get(index);
    }

    /** the sheet of that name, ignoring case, or null */
    public XH findSheet(String name) {
        for (XH sheet : m_sheets)
            if (sheet.getName().equalsIgnoreCase(name))
                return sheet;
        return null;
    }

    /** the book's name, as other books' links name it */
    public String m_name;
    /** set when the book must be recalculated in full */
    public boolean m_bNeedsRecalc;
    private final ArrayList<YD> m_names = new ArrayList<YD>();

    /** the defined name of that number, made (with those before it) if the book has none */
    public YD makeDefinedName(int index) {
        while (m_names.size() <= index) {
            YD name = new YD();
            name.m_index = m_names.size();
            m_names.add(name);
        }
        return m_names.get(index);
    }

    public int getDefinedNameCount() {
        return m_names.size();
    }

    public YD getDefinedName(int index) {
        return m_names.get(index);
    }

    /**
     * Marks the formulas of the sheets' cells (of one sheet when sheet is not null), and what they refer to, as
     * used by the file being written. The other arguments choose what else the product visits.
     */
    public void visitAllFormulas(boolean a, boolean b, XH sheet, boolean c, boolean d, boolean e, short kind)
            throws InterruptedException {
        for (XH s : m_sheets) {
            if (sheet == null || s == sheet)
                for (TZ formula : s.m_formulas)
                    formula.setUsedIndexFlag();
        }
    }
}
