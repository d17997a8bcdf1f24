package Z;

import R.DefinedName;

/** An extern name token (0x39): a defined name of this book, or an extern name, reached through extern sheets. */
class ExternNameToken extends NameToken {
    final ExternSheet m_sheets;
    final ExternName m_externName;

    ExternNameToken(ExternSheet sheets, DefinedName name, ExternName externName, short token, int attributes) {
        super(name, token, attributes);
        m_sheets = sheets;
        m_externName = externName;
    }

    /** sets the token's class bits */
    void setOperandType(short type) {
        m_token = (short) (m_token & ~0x60 | type);
    }

    void write(TokenCodec codec) {
        codec.putToken(m_token);
        int index = (m_name != null ? m_name.m_index : m_externName.getLegacyNewIndex()) + 1;
        if (codec.supBookLinks) {
            codec.putShort(m_sheets.getLegacyNewIndex());
            codec.putShort(index);
            codec.putShort(0);
        } else {
            codec.putShort(codec.externIndex(m_sheets, m_sheets.firstSheet));
            codec.putBytes(new byte[8], 8);
            codec.putShort(index);
            codec.putBytes(new byte[12], 12);
        }
    }

    void markUsed() {
        m_sheets.setUsedIndexFlag();
        if (m_externName != null)
            m_externName.setUsedIndexFlag();
    }
}
