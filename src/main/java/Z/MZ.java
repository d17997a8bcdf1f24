package Z;

/** The operators of the formula language (tokens 3 to 20), a list from A through B. */
class MZ {
    static MZ A;
    final short m_eOpToken;
    final MZ B;

    static {
        for (int token = 20; token >= 3; token--)
            A = new MZ((short) token, A);
    }

    private MZ(short token, MZ next) {
        m_eOpToken = token;
        B = next;
    }
}
