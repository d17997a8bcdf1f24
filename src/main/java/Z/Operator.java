package Z;

/** The operators of the formula language (tokens 3 to 20), a list from A through B. */
class Operator {
    static Operator A;
    final short m_eOpToken;
    final Operator B;

    static {
        for (int token = 20; token >= 3; token--)
            A = new Operator((short) token, A);
    }

    private Operator(short token, Operator next) {
        m_eOpToken = token;
        B = next;
    }
}
