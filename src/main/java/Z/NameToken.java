package Z;

import R.DefinedName;

/** A name token (0x23): a defined name of the book. */
class NameToken extends Token {
    final DefinedName m_name;

    NameToken(DefinedName name, short token, int attributes) {
        super(token);
        m_name = name;
    }

    void write(TokenCodec codec) {
        codec.putToken(m_token);
        codec.putShort(m_name.m_index + 1);
        codec.putBytes(new byte[12], codec.supBookLinks ? 2 : 12);
    }
}
