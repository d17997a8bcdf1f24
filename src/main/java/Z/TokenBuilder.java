package Z;

import ZI.CellValue;
import ZI.ValueArray;

/** The formula builder: collects the tokens of one formula, from startTokens to finishTokens. */
class TokenBuilder {
    private final FormulaBuilder m_builder;
    private Token m_first;
    private Token m_last;
    private boolean m_array;
    private boolean m_shared;
    private boolean m_alwaysCalc;

    TokenBuilder(FormulaBuilder builder) {
        m_builder = builder;
    }

    void startTokens(boolean isArray) {
        m_first = m_last = null;
        m_array = isArray;
        m_shared = m_alwaysCalc = false;
    }

    private void add(Token token) {
        if (m_last == null)
            m_first = token;
        else
            m_last.m_next = token;
        m_last = token;
    }

    void putTokenValue(CellValue value, int attributes) {
        add(new ValueToken(value.copy(), attributes));
    }

    /** a name or extern name token */
    void putName(Token name, int count) {
        add(name);
    }

    void putRef(int row, int col, boolean rowRel, boolean colRel, short token, int attributes) {
        putRef(null, row, col, rowRel, colRel, token, attributes);
    }

    void putArea(int row1, int col1, int row2, int col2, boolean rowRel1, boolean colRel1, boolean rowRel2,
            boolean colRel2, short token, int attributes) {
        putArea(null, row1, col1, row2, col2, rowRel1, colRel1, rowRel2, colRel2, token, attributes);
    }

    void putRef(ExternSheet sheets, int row, int col, boolean rowRel, boolean colRel, short token, int attributes) {
        add(new RefToken(sheets, token, false, row, col, row, col, rowRel, colRel, rowRel, colRel));
    }

    void putArea(ExternSheet sheets, int row1, int col1, int row2, int col2, boolean rowRel1, boolean colRel1, boolean rowRel2,
            boolean colRel2, short token, int attributes) {
        add(new RefToken(sheets, token, true, row1, col1, row2, col2, rowRel1, colRel1, rowRel2, colRel2));
    }

    /** a shared field, by its number in the builder */
    void putSharedField(int index, int attributes) {
        add(new SharedToken((short) 0x880, m_builder.getSharedField(index)));
    }

    void putVRef(VirtualRef vref, short token, int attributes) {
        add(new SharedToken(token, vref));
    }

    /** parentheses around the expression so far */
    void putParentheses() {
        m_last.m_parens++;
    }

    /** the SUM attribute */
    void putSum(int count, int attributes) {
        add(new AttrToken(16));
    }

    /** a goto attribute */
    void putGoto() {
        add(new AttrToken(8));
    }

    /** an IF attribute */
    void putIf() {
        add(new AttrToken(2));
    }

    /** a CHOOSE attribute */
    void putChoose() {
        add(new AttrToken(4));
    }

    /** a token without data, such as the missing argument (22) */
    void putToken(short token, int attributes, int count) {
        add(new Token(token));
    }

    void putOperator(Operator operator, int attributes) {
        add(new Token(operator.m_eOpToken));
    }

    /** a function with a fixed argument count */
    void putFunction(int index, short token, int attributes) {
        addFunction(new FuncToken(token, index, -1));
    }

    void putFunction(int index, int argc, short token, int attributes) {
        addFunction(new FuncToken(token, index, argc));
    }

    private void addFunction(FuncToken token) {
        FormulaFunction function = FormulaFunction.getFunc(token.m_index);
        m_alwaysCalc |= function != null && function.m_volatile;
        add(token);
    }

    void putArray(ValueArray array, boolean b, short token, int attributes) {
        add(new ArrayToken(token, array));
    }

    /** shares the formula when it is finished (unless it is an array formula) */
    void setShared() {
        m_shared = true;
    }

    R.Formula finishTokens() {
        FormulaImpl formula = new FormulaImpl(m_first, m_alwaysCalc);
        return m_shared && !m_array ? getSharedFormula(formula) : formula;
    }

    /** the shared formula equal to ei, ei itself when there was none */
    FormulaImpl getSharedFormula(FormulaImpl formula) {
        return m_builder.sharedFormulas.intern(formula);
    }
}
