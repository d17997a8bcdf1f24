package Z;

/**
 * A reference or area token, 2-D or through extern sheets (3-D); with token 1, the range of an array formula.
 * Rows and columns are absolute, relative ones taken from the formula's base cell.
 */
class RefToken extends Token {
    final ExternSheet m_sheets;
    final boolean m_area;
    final int m_row1, m_col1, m_row2, m_col2;
    final boolean m_rowRel1, m_colRel1, m_rowRel2, m_colRel2;

    RefToken(ExternSheet sheets, short token, boolean area, int row1, int col1, int row2, int col2, boolean rowRel1,
            boolean colRel1, boolean rowRel2, boolean colRel2) {
        super(token);
        m_sheets = sheets;
        m_area = area;
        m_row1 = row1;
        m_col1 = col1;
        m_row2 = row2;
        m_col2 = col2;
        m_rowRel1 = rowRel1;
        m_colRel1 = colRel1;
        m_rowRel2 = rowRel2;
        m_colRel2 = colRel2;
    }

    void write(TokenCodec codec) {
        codec.putToken(m_token);
        if (m_sheets != null && codec.supBookLinks) {
            codec.putShort(m_sheets.getLegacyNewIndex());
        } else if (m_sheets != null) {
            // BIFF5: the EXTERNSHEET number, 8 bytes, then the first and last sheet (their numbers, for another book)
            int first = codec.externIndex(m_sheets, m_sheets.firstSheet);
            codec.putShort(first);
            codec.putBytes(new byte[8], 8);
            codec.putShort(first < 0 ? m_sheets.firstSheet : first);
            codec.putShort(first < 0 ? m_sheets.lastSheet : codec.externIndex(m_sheets, m_sheets.lastSheet));
        }
        codec.putRef(m_area, m_sheets != null && (codec.formulaFlags & 0x2000) == 0, m_row1, m_col1, m_row2, m_col2, m_rowRel1,
                m_colRel1, m_rowRel2, m_colRel2);
    }

    void markUsed() {
        if (m_sheets != null)
            m_sheets.setUsedIndexFlag();
    }
}
