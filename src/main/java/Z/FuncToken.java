package Z;

/** A function token: with a fixed argument count (0x21, m_argc < 0) or with its count (0x22). */
class FuncToken extends Token {
    final int m_index;
    final int m_argc;

    FuncToken(short token, int index, int argc) {
        super(token);
        m_index = index;
        m_argc = argc;
    }

    void write(TokenCodec codec) {
        int start = codec.position;
        codec.putToken(m_token);
        if (m_argc >= 0)
            codec.putByte(m_argc);
        codec.putShort(m_index);
        // IF and CHOOSE have arguments: a function of none may begin a branch and closes nothing
        if (m_argc > 0)
            codec.closeJumps(start);
    }
}
