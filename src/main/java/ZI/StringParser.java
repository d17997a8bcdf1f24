package ZI;

/** A string parser: a string and the position m_nNext of its next character. */
public class StringParser {
    private String m_string = "";
    public int m_nNext;

    public void init(String s) {
        m_string = s;
        m_nNext = 0;
    }

    /** the character at m_nNext + offset, '\0' outside the string */
    public char getCharFromOffset(int offset) {
        int i = m_nNext + offset;
        return i >= 0 && i < m_string.length() ? m_string.charAt(i) : '\0';
    }

    public char getNextCharWithoutAdvance() {
        return getCharFromOffset(0);
    }

    /** the next character, '\0' at the end */
    public char getNextChar() {
        char c = getCharFromOffset(0);
        if (!atEnd())
            m_nNext++;
        return c;
    }

    public void advance() {
        m_nNext++;
    }

    public boolean atEnd() {
        return m_nNext >= m_string.length();
    }
}
