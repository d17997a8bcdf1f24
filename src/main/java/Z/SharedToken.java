package Z;

/**
 * A token of the product's own file type only: a shared field (0x880) or a virtual reference (0x9A0), written
 * with the number that the file written gives the field (SharedIdentifier) or reference (VirtualRef).
 */
class SharedToken extends Token {
    /** the field or virtual reference, or null */
    final IndexedObject m_ref;

    SharedToken(short token, IndexedObject ref) {
        super(token);
        m_ref = ref;
    }

    int getWriteFlags() {
        return 1;
    }

    int getWriteDeleteFlags() {
        return 1;
    }

    void write(TokenCodec codec) {
        codec.putToken(m_token);
        int index = m_ref != null ? m_ref.getLegacyNewIndex() : -1;
        if (m_token == 0x880)
            codec.putInt(index);
        else
            codec.putShort(index);
    }

    void markUsed() {
        if (m_ref != null)
            m_ref.setUsedIndexFlag();
    }
}
