package Z;

/** An attribute token (0x19): SUM (16), IF (2), CHOOSE (4) or goto (8). The writer works out the offsets. */
class AttrToken extends Token {
    final int m_flags;

    AttrToken(int flags) {
        super((short) 25);
        m_flags = flags;
    }

    void write(TokenCodec codec) {
        if (m_flags == 16) {
            codec.putToken(25);
            codec.putByte(16);
            codec.putShort(0);
            return;
        }
        // a CHOOSE has a goto after each choice; the function with arguments after the last one closes it
        int choices = 0, depth = 0;
        for (Token t = m_next; m_flags == 4 && t != null; t = t.m_next) {
            int flags = t instanceof AttrToken ? ((AttrToken) t).m_flags : 0;
            if (flags == 2 || flags == 4)
                depth++;
            else if (flags == 8) {
                if (depth == 0)
                    choices++;
                if (t.m_next instanceof FuncToken && ((FuncToken) t.m_next).m_argc > 0 && depth-- == 0)
                    break;
            }
        }
        codec.putJump(m_flags, choices);
    }
}
