package Z;

/** A formula: its tokens in the order they are written; m_next chains it in the builder's shared formulas. */
class FormulaImpl extends IndexedObject implements R.Formula {
    Token m_firstToken;
    FormulaImpl m_next;
    /** its tokens as the builder's shared formulas compare them */
    byte[] m_key;
    private final boolean m_alwaysCalc;

    FormulaImpl(Token firstToken, boolean alwaysCalc) {
        m_firstToken = firstToken;
        m_alwaysCalc = alwaysCalc;
    }

    /** whether it calls a volatile function */
    public boolean isAlwaysCalc() {
        return m_alwaysCalc;
    }

    /** makes it an array formula over that range, which its first token (1) carries */
    void setArrayRange(FormulaBuilder builder, int row1, int col1, int row2, int col2) {
        Token range = new RefToken(null, (short) 1, true, row1, col1, row2, col2, false, false, false, false);
        range.m_next = m_firstToken;
        m_firstToken = range;
    }

    public void setUsedIndexFlag() {
        super.setUsedIndexFlag();
        for (Token t = m_firstToken; t != null; t = t.m_next)
            t.markUsed();
    }
}
