/*
 * Writes a constant value as the token that matches its kind, followed by that value's bytes.
 */
package Z;

import ZI.CellValue;

/** A value token: a number (0x1F), an integer (0x1E), a text (0x17), a boolean (0x1D) or an error (0x1C). */
class ValueToken extends Token {
    final CellValue m_value;

    ValueToken(CellValue value, int attributes) {
        // Token 0 is only a placeholder, because write picks the real code from the value's type.
        super((short) 0);
        m_value = value;
    }

    void write(TokenCodec codec) {
        switch (m_value.getType()) {
        case CellValue.NUMBER:
            // An integer takes token 30 and two bytes; any other number takes 31 and an eight-byte
            // double.
            codec.putToken(m_value.isInteger() ? 30 : 31);
            if (m_value.isInteger())
                codec.putShort((int) m_value.getNumber());
            else
                codec.putDouble(m_value.getNumber());
            break;
        case CellValue.BOOLEAN:
            codec.putToken(29);
            codec.putByte(m_value.getBoolean() ? 1 : 0);
            break;
        case CellValue.TEXT:
            codec.putToken(23);
            // The text has a one-byte count, since wide is false.
            codec.putString(m_value.getText(new ZI.TextBuffer(), null).toString(), false);
            break;
        // Every other type is written as an error, token 28 with one code byte.
        default:
            codec.putToken(28);
            codec.putByte(m_value.getExcelError());
        }
    }
}
