package ZI;

/** The product's error, carrying its numeric code. */
public class SXException extends Exception {
    private final short m_code;

    public SXException(short code) {
        super("error " + code);
        m_code = code;
    }

    public short getCode() {
        return m_code;
    }
}
