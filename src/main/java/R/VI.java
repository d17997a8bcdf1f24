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
}
