package Z;

import R.DefinedName;

/** A name token (0x23): a defined name of the book. */
class NameToken extends Token {
    final DefinedName m_name;

    NameToken(DefinedName name, short token, int attributes) {
        super(token);
        m_name = name;
    }

    void write(TokenCodec qz) {
        qz.putToken(m_token);
        qz.putShort(m_name.m_index + 1);
        qz.putBytes(new byte[12], qz.supBookLinks ? 2 : 12);
    }
}
