package ZI;

/** A number format, kept as its invariant (en-US) format code. */
public class NumberFormat {
    public String m_sCode;

    public NumberFormat(String code) {
        m_sCode = code;
    }

    /** appends the format code; it is kept invariant, so the client's locale does not change it */
    public void unparse(UIClient group, int localeInfo, TextBuffer out) {
        out.append(m_sCode);
    }
}
