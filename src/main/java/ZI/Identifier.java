package ZI;

/** An identifier string of a client. */
public class Identifier {
    private final String m_string;

    public Identifier(UIClient group, String s) {
        m_string = s;
    }

    public String toString() {
        return m_string;
    }
}
