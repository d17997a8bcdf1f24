package ZI;

/** A number format, kept as its invariant (en-US) format code. */
public class HS {
    public String m_sCode;

    public HS(String code) {
        m_sCode = code;
    }

    /** appends the format code; it is kept invariant, so the client's locale does not change it */
    public void unparse(IC group, int localeInfo, R_2 out) {
        out.append(m_sCode);
    }
}
