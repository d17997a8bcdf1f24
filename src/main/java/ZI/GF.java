package ZI;

/** The product's error, carrying its numeric code. */
public class GF extends Exception {
    private final short m_code;

    public GF(short code) {
        super("error " + code);
        m_code = code;
    }

    public short getCode() {
        return m_code;
    }
}
