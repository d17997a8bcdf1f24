package R;

/** A sheet of a workbook. */
public class XH {
    public VI m_book;
    private final String m_name;
    private final int m_sheetNumber;

    XH(VI book, String name, int sheetNumber) {
        m_book = book;
        m_name = name;
        m_sheetNumber = sheetNumber;
    }

    public VI getBook() {
        return m_book;
    }

    public String getName() {
        return m_name;
    }

    public int getSheetNumber() {
        return m_sheetNumber;
    }

    /** the sheet hosting the drawing of that client: a drawing's client is its sheet */
    public static XH fromDrawingClient(Object client) {
        return (XH) client;
    }

    /** the formulas of the sheet's cells */
    public final java.util.ArrayList<TZ> m_formulas = new java.util.ArrayList<TZ>();
}
