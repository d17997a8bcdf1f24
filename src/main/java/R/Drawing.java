package R;

/** The drawing layer of a sheet, which holds its shapes and charts; its client is the sheet. */
public class Drawing {
    private final Sheet m_sheet;

    public Drawing(Sheet sheet) {
        m_sheet = sheet;
    }

    public Object getClient() {
        return m_sheet;
    }
}
