package ZI;

/** A string buffer whose length may be set directly through m_nLength. */
public class TextBuffer {
    private char[] m_chars = new char[16];
    public int m_nLength;

    public void clear() {
        m_nLength = 0;
    }

    public int length() {
        return m_nLength;
    }

    /** the last character, or '\0' when the buffer is empty */
    public char getLastChar() {
        return m_nLength > 0 ? m_chars[m_nLength - 1] : '\0';
    }

    private void ensure(int more) {
        if (m_nLength + more > m_chars.length)
            m_chars = java.util.Arrays.copyOf(m_chars, Math.max(m_chars.length * 2, m_nLength + more));
    }

    public TextBuffer append(char c) {
        ensure(1);
        m_chars[m_nLength++] = c;
        return this;
    }

    public TextBuffer append(String s) {
        return append(s, 0, s.length());
    }

    /** appends count characters of s from start */
    public TextBuffer append(String s, int start, int count) {
        ensure(count);
        s.getChars(start, start + count, m_chars, m_nLength);
        m_nLength += count;
        return this;
    }

    /** appends exactly digits upper-case hex digits of the value's low bits */
    public TextBuffer appendHex(int value, int digits) {
        for (int shift = (digits - 1) * 4; shift >= 0; shift -= 4)
            append(Character.toUpperCase(Character.forDigit((value >>> shift) & 15, 16)));
        return this;
    }

    public void insert(char c, int pos) {
        ensure(1);
        System.arraycopy(m_chars, pos, m_chars, pos + 1, m_nLength - pos);
        m_chars[pos] = c;
        m_nLength++;
    }

    public String toString() {
        return new String(m_chars, 0, m_nLength);
    }
}
