package R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A writer of the records of a binary file, the reverse of RecordReader: start a record, put its data, write it.
 * Formulas are written through the file's formula records (FileFormulas).
 */
public class RecordWriter {
    private final OutputStream m_out;
    private final FileFormulas m_formulas;
    private final boolean m_unicode;
    private final boolean m_native;
    private final ByteArrayOutputStream m_record = new ByteArrayOutputStream();
    private int m_type;
    private String m_string;
    /** the total size (tokens and extra data) of the formula prepared last */
    public int m_nTotalLen;
    /** a buffer for a string the caller builds */
    public O.RecordText m_cb = new O.RecordText();

    public RecordWriter(OutputStream out, FileFormulas formulas, short fileType) {
        m_out = out;
        m_formulas = formulas;
        m_unicode = fileType == 2 || fileType == 3 || fileType == 5;
        m_native = fileType == 3;
    }

    public static int b2i(boolean b) {
        return b ? 1 : 0;
    }

    public void start(int type) {
        m_type = type;
        m_record.reset();
    }

    public void put(byte b) {
        m_record.write(b);
    }

    public void putShort(short s) {
        put((byte) s);
        put((byte) (s >> 8));
    }

    public void putInt(int i) {
        putShort((short) i);
        putShort((short) (i >> 16));
    }

    /** writes the record started last */
    public void write() throws IOException {
        int length = m_record.size();
        m_out.write(new byte[] { (byte) m_type, (byte) (m_type >> 8), (byte) length, (byte) (length >> 8) });
        m_record.writeTo(m_out);
    }

    /** keeps at most max characters of s for writeString(); returns their count */
    public int prepareString(String s, int max) {
        m_string = s.length() > max ? s.substring(0, max) : s;
        return m_string.length();
    }

    public int prepareString(ZI.TextBuffer s, int max) {
        return prepareString(s.toString(), max);
    }

    /** puts the string prepared last, without its count */
    public void writeString() {
        boolean utf16 = m_unicode && !m_string.chars().allMatch(c -> c < 256);
        if (m_unicode)
            put((byte) b2i(utf16));
        for (char c : m_string.toCharArray()) {
            if (utf16)
                putShort((short) c);
            else
                put((byte) c);
        }
    }

    /** puts a string with its u16 count */
    public void writeString(String s) {
        putShort((short) prepareString(s, 0xFFFF));
        writeString();
    }

    public void writeString(O.RecordText s) {
        writeString(s.toString());
    }

    /** writes the formula through the formula records; returns the size of its tokens, 0 for no formula */
    public int prepareFormula(Formula formula, int row, int col, int flags) {
        if (formula == null)
            return 0;
        // tokens of the product's own file type only are left out of other files
        m_formulas.prepareFormula(formula, row, col, flags, m_native ? 0 : 1);
        m_nTotalLen = m_formulas.getTotalSize();
        return m_formulas.getPostfixSize();
    }

    /** puts the tokens and extra data of the formula prepared last */
    public void writeFormula() {
        m_record.write(m_formulas.getPostfix(), 0, m_nTotalLen);
    }
}
