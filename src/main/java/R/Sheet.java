package R;

/** A sheet of a workbook. */
public class Sheet {
    public Workbook m_book;
    private final String m_name;
    private final int m_sheetNumber;

    Sheet(Workbook book, String name, int sheetNumber) {
        m_book = book;
        m_name = name;
        m_sheetNumber = sheetNumber;
    }

    public Workbook getBook() {
        return m_book;
    }

    public String getName() {
        return m_name;
    }

    public int getSheetNumber() {
        return m_sheetNumber;
    }

    /** the sheet hosting the drawing of that client: a drawing's client is its sheet */
    public static Sheet fromDrawingClient(Object client) {
        return (Sheet) client;
    }

    /** the formulas of the sheet's cells */
    public final java.util.ArrayList<Formula> m_formulas = new java.util.ArrayList<Formula>();
}
