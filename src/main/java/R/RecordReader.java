package R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A reader of the records of a binary file: u16 type, u16 length, then the data, little-endian. Strings of
 * BIFF8 and the product's own type carry an option byte (bit 0: UTF-16), BIFF5 strings are 8-bit.
 */
public class RecordReader {
    private final ByteBuffer m_data;
    private final boolean m_unicode;
    private int m_type;
    private int m_end;
    /** the sheet whose records are read, null in the book's globals */
    public Sheet m_sheet;

    public RecordReader(byte[] data, short fileType) {
        m_data = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        m_unicode = fileType == 2 || fileType == 3 || fileType == 5;
    }

    /** moves to the next record; false at the end of the data */
    public boolean next() {
        m_data.position(m_end);
        if (m_data.remaining() < 4)
            return false;
        m_type = m_data.getShort() & 0xFFFF;
        m_end = m_data.getShort() & 0xFFFF;
        m_end += m_data.position();
        return true;
    }

    public int getRecordType() {
        return m_type;
    }

    public Sheet getSheet() {
        return m_sheet;
    }

    public byte get() {
        return m_data.get();
    }

    public short getShort() {
        return m_data.getShort();
    }

    public int getWord() {
        return m_data.getShort() & 0xFFFF;
    }

    public int readRow() {
        return getWord();
    }

    public int getInt() {
        return m_data.getInt();
    }

    public void get(byte[] dest, int offset, int count) {
        m_data.get(dest, offset, count);
    }

    public void skip(int count) {
        m_data.position(m_data.position() + count);
    }

    /** a string with its u16 count */
    public String readString() {
        return readString(getWord());
    }

    /** a string of count characters */
    public String readString(int count) {
        boolean utf16 = m_unicode && (get() & 1) != 0;
        char[] chars = new char[count];
        for (int i = 0; i < count; i++)
            chars[i] = (char) (utf16 ? getShort() : get() & 0xFF);
        return new String(chars);
    }
}
