package Z;

import ZI.ES;
import ZI.GS;

/** The formula builder: collects the tokens of one formula, from startTokens to finishTokens. */
class GI {
    private final H_2 m_builder;
    private VC m_first;
    private VC m_last;
    private boolean m_array;
    private boolean m_shared;
    private boolean m_alwaysCalc;

    GI(H_2 builder) {
        m_builder = builder;
    }

    void startTokens(boolean isArray) {
        m_first = m_last = null;
        m_array = isArray;
        m_shared = m_alwaysCalc = false;
    }

    private void add(VC token) {
        if (m_last == null)
            m_first = token;
        else
            m_last.m_next = token;
        m_last = token;
    }

    void putTokenValue(ES value, int attributes) {
        add(new PB(value.copy(), attributes));
    }

    /** a name or extern name token */
    void I(VC name, int count) {
        add(name);
    }

    void I(int row, int col, boolean rowRel, boolean colRel, short token, int attributes) {
        I(null, row, col, rowRel, colRel, token, attributes);
    }

    void I(int row1, int col1, int row2, int col2, boolean rowRel1, boolean colRel1, boolean rowRel2,
            boolean colRel2, short token, int attributes) {
        I(null, row1, col1, row2, col2, rowRel1, colRel1, rowRel2, colRel2, token, attributes);
    }

    void I(FI sheets, int row, int col, boolean rowRel, boolean colRel, short token, int attributes) {
        add(new RefToken(sheets, token, false, row, col, row, col, rowRel, colRel, rowRel, colRel));
    }

    void I(FI sheets, int row1, int col1, int row2, int col2, boolean rowRel1, boolean colRel1, boolean rowRel2,
            boolean colRel2, short token, int attributes) {
        add(new RefToken(sheets, token, true, row1, col1, row2, col2, rowRel1, colRel1, rowRel2, colRel2));
    }

    /** a shared field, by its number in the builder */
    void Z(int index, int attributes) {
        add(new SharedToken((short) 0x880, m_builder.Z(index)));
    }

    void I(CC vref, short token, int attributes) {
        add(new SharedToken(token, vref));
    }

    /** parentheses around the expression so far */
    void D() {
        m_last.m_parens++;
    }

    /** the SUM attribute */
    void I(int count, int attributes) {
        add(new AttrToken(16));
    }

    /** a goto attribute */
    void I() {
        add(new AttrToken(8));
    }

    /** an IF attribute */
    void Z() {
        add(new AttrToken(2));
    }

    /** a CHOOSE attribute */
    void C() {
        add(new AttrToken(4));
    }

    /** a token without data, such as the missing argument (22) */
    void Z(short token, int attributes, int count) {
        add(new VC(token));
    }

    void I(MZ operator, int attributes) {
        add(new VC(operator.m_eOpToken));
    }

    /** a function with a fixed argument count */
    void I(int index, short token, int attributes) {
        addFunction(new FuncToken(token, index, -1));
    }

    void I(int index, int argc, short token, int attributes) {
        addFunction(new FuncToken(token, index, argc));
    }

    private void addFunction(FuncToken token) {
        MI function = MI.getFunc(token.m_index);
        m_alwaysCalc |= function != null && function.m_volatile;
        add(token);
    }

    void I(GS array, boolean b, short token, int attributes) {
        add(new ArrayToken(token, array));
    }

    /** shares the formula when it is finished (unless it is an array formula) */
    void B() {
        m_shared = true;
    }

    R.TZ finishTokens() {
        EI ei = new EI(m_first, m_alwaysCalc);
        return m_shared && !m_array ? I(ei) : ei;
    }

    /** the shared formula equal to ei, ei itself when there was none */
    EI I(EI ei) {
        return m_builder.M.intern(ei);
    }
}
