package R;

/**
 * An EXTERNSHEET entry of a BIFF5 file: its type (2 and 4 this book, 58 the add-ins, others a book and sheet
 * by name), the supporting book and sheet it maps to, and the numbers of its extern names there.
 */
public class ExternSheetEntry {
    public int m_eType;
    public int m_nSupBook;
    public int m_nSupSheet;
    public String m_bookName = "";
    public String m_sheetName;
    public short[] m_extNameIndex = new short[4];
    public int m_nExtNames;

    /** makes room for one more extern name */
    public void newExtName() {
        if (m_nExtNames == m_extNameIndex.length)
            m_extNameIndex = java.util.Arrays.copyOf(m_extNameIndex, 2 * m_nExtNames);
        m_nExtNames++;
    }
}
