package ZI;

/** An identifier string of a client. */
public class IS {
    private final String m_string;

    public IS(IC group, String s) {
        m_string = s;
    }

    public String toString() {
        return m_string;
    }
}
