package Z;

/** The operators of the formula language (tokens 3 to 20), a list from first through next. */
class Operator {
    static Operator first;
    final short m_eOpToken;
    final Operator next;

    static {
        for (int token = 20; token >= 3; token--)
            first = new Operator((short) token, first);
    }

    private Operator(short token, Operator next) {
        m_eOpToken = token;
        this.next = next;
    }
}
