package Z;

import java.util.Objects;

/**
 * A consolidation range: a range (DCONREF 81), a name (DCONNAME 82) or a built-in name by its code (DCONBIN
 * 437), with the book path and the sheet name its record gave, and the book and sheet they resolve to.
 */
class ConsolidationRangeImpl extends IndexedObject implements R.ConsolidationRange {
    /** 0 range, 1 name, 2 built-in name */
    final short m_kind;
    final String m_name;
    final int m_row1, m_col1, m_row2, m_col2;
    final boolean m_option;
    String m_bookPath;
    String m_sheetName;
    /** the book, and the sheet (null for the book's globals), whose records gave the range */
    R.Workbook m_readBook;
    R.Sheet m_readSheet;
    /** the book and sheet the range is in, once resolved (the book null when it is not open) */
    R.Workbook m_book;
    R.Sheet m_sheet;

    ConsolidationRangeImpl(FormulaBuilder builder, short kind, String name, boolean option) {
        this(kind, name, 0, 0, 0, 0, option);
    }

    ConsolidationRangeImpl(FormulaBuilder builder, int row1, int col1, int row2, int col2, boolean option) {
        this((short) 0, null, row1, col1, row2, col2, option);
    }

    private ConsolidationRangeImpl(short kind, String name, int row1, int col1, int row2, int col2, boolean option) {
        m_kind = kind;
        m_name = name;
        m_row1 = row1;
        m_col1 = col1;
        m_row2 = row2;
        m_col2 = col2;
        m_option = option;
    }

    void finishRead(FormulaBuilder builder, R.Workbook book, R.Sheet sheet, String bookPath, String sheetName) {
        m_readBook = book;
        m_readSheet = sheet;
        m_bookPath = bookPath;
        m_sheetName = sheetName;
    }

    /** resolves the range read with the book's sheet (its globals for null) against the books known */
    void resolve(FormulaBuilder builder, R.Workbook book, R.Sheet sheet) {
        if (book != m_readBook || sheet != m_readSheet)
            return;
        m_book = m_bookPath == null ? book : builder.books.findBook(m_bookPath);
        m_sheet = m_book == null || m_sheetName == null ? sheet : m_book.findSheet(m_sheetName);
    }

    /** writes the record as readConsolidationRange reads it */
    void write(R.RecordWriter out, R.ConsolidationRange range) throws Exception {
        out.start(m_kind == 0 ? 81 : m_kind == 1 ? 82 : 437);
        if (m_kind == 0) {
            out.putShort((short) m_row1);
            out.putShort((short) m_row2);
            out.put((byte) m_col1);
            out.put((byte) m_col2);
        } else if (m_kind == 1) {
            out.writeString(m_name);
        } else {
            out.putInt(m_name.charAt(0));
        }
        String path = m_bookPath == null ? m_sheetName : "\u0001" + encode(m_bookPath, m_sheetName);
        out.putShort((short) (path == null ? 0 : out.prepareString(path, 0xFFFF)));
        if (path != null && path.length() > 0)
            out.writeString();
        out.write();
    }

    /**
     * a path encoded: drive as 1 and its letter, a leading separator 2, others 3, ".." and its separator 4; with a
     * sheet, the file name in brackets before it
     */
    private static String encode(String path, String sheet) {
        StringBuilder s = new StringBuilder();
        int i = 0, name = 0;
        if (path.length() > 1 && path.charAt(1) == ':') {
            s.append('\u0001').append(path.charAt(0));
            i = path.length() > 2 && TokenCodec.isPathSeparator(path.charAt(2)) ? 3 : 2;
            name = 2;
        }
        for (; i < path.length(); i++) {
            char c = path.charAt(i);
            if (path.startsWith("../", i) || path.startsWith("..\\", i)) {
                s.append('\u0004');
                i += 2;
            } else if (TokenCodec.isPathSeparator(c)) {
                s.append(i == 0 ? '\u0002' : '\u0003');
            } else {
                s.append(c);
                continue;
            }
            name = s.length();
        }
        return sheet == null ? s.toString() : s.insert(name, '[') + "]" + sheet;
    }

    public boolean equals(Object o) {
        ConsolidationRangeImpl m = (ConsolidationRangeImpl) o;
        return m.m_kind == m_kind && Objects.equals(m.m_name, m_name) && m.m_row1 == m_row1 && m.m_col1 == m_col1
                && m.m_row2 == m_row2 && m.m_col2 == m_col2 && m.m_option == m_option
                && Objects.equals(m.m_bookPath, m_bookPath) && Objects.equals(m.m_sheetName, m_sheetName)
                && m.m_readBook == m_readBook && m.m_readSheet == m_readSheet;
    }
}
