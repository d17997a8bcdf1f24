package R;

import java.util.ArrayList;

/** A workbook: its sheets and the client it belongs to. */
public class Workbook {
    private final ZI.UIClient m_group;
    private final ArrayList<Sheet> m_sheets = new ArrayList<Sheet>();

    public Workbook(ZI.UIClient group) {
        m_group = group;
    }

    public ZI.UIClient getGroup() {
        return m_group;
    }

    /** adds a sheet at the end of the book */
    public Sheet addSheet(String name) {
        Sheet sheet = new Sheet(this, name, m_sheets.size());
        m_sheets.add(sheet);
        return sheet;
    }

    public int getSheetCount() {
        return m_sheets.size();
    }

    public Sheet getSheet(int index) {
        return m_sheets.get(index);
    }

    /** the sheet of that name, ignoring case, or null */
    public Sheet findSheet(String name) {
        for (Sheet sheet : m_sheets)
            if (sheet.getName().equalsIgnoreCase(name))
                return sheet;
        return null;
    }

    /** the book's name, as other books' links name it */
    public String m_name;
    /** set when the book must be recalculated in full */
    public boolean m_bNeedsRecalc;
    private final ArrayList<DefinedName> m_names = new ArrayList<DefinedName>();

    /** the defined name of that number, made (with those before it) if the book has none */
    public DefinedName makeDefinedName(int index) {
        while (m_names.size() <= index) {
            DefinedName name = new DefinedName();
            name.m_index = m_names.size();
            m_names.add(name);
        }
        return m_names.get(index);
    }

    public int getDefinedNameCount() {
        return m_names.size();
    }

    public DefinedName getDefinedName(int index) {
        return m_names.get(index);
    }

    /**
     * Marks the formulas of the sheets' cells (of one sheet when sheet is not null), and what they refer to, as
     * used by the file being written. The other arguments choose what else the product visits.
     */
    public void visitAllFormulas(boolean a, boolean b, Sheet sheet, boolean c, boolean d, boolean e, short kind)
            throws InterruptedException {
        for (Sheet s : m_sheets) {
            if (sheet == null || s == sheet)
                for (Formula formula : s.m_formulas)
                    formula.setUsedIndexFlag();
        }
    }
}
