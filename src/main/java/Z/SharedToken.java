package Z;

/** A token of the product's own file type only: a shared field (0x880, its number) or a virtual reference. */
class SharedToken extends VC {
    final int m_index;
    final CC m_vref;

    SharedToken(short token, int index, CC vref) {
        super(token);
        m_index = index;
        m_vref = vref;
    }

    int getWriteFlags() {
        return 1;
    }

    int getWriteDeleteFlags() {
        return 1;
    }

    void write(QZ qz) {
        qz.putToken(m_token);
        if (m_token == 0x880)
            qz.D(m_index);
        else
            qz.F(m_vref != null ? m_vref.getLegacyNewIndex() : -1);
    }

    void markUsed() {
        if (m_vref != null)
            m_vref.setUsedIndexFlag();
    }
}
