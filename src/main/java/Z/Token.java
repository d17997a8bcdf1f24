package Z;

/**
 * A token of a formula; m_next is the one written after it. This base is a token without data: an operator or
 * a missing argument.
 */
class Token {
    short m_token;
    Token m_next;
    /** parentheses around the expression that ends with this token */
    int m_parens;

    Token(short token) {
        m_token = token;
    }

    /** the writeFlags of prepareFormula for which the token is unsupported */
    int getWriteFlags() {
        return 0;
    }

    /** the writeFlags of prepareFormula for which the whole formula is written as an error instead */
    int getWriteDeleteFlags() {
        return 0;
    }

    int getParens() {
        return m_parens;
    }

    void write(TokenCodec codec) {
        codec.putToken(m_token);
    }

    /** marks what the token refers to as used by the file being written */
    void markUsed() {
    }
}
