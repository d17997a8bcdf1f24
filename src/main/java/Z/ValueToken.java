package Z;

import ZI.CellValue;

/** A value token: a number (0x1F), an integer (0x1E), a text (0x17), a boolean (0x1D) or an error (0x1C). */
class ValueToken extends Token {
    final CellValue m_value;

    ValueToken(CellValue value, int attributes) {
        super((short) 0);
        m_value = value;
    }

    void write(TokenCodec qz) {
        switch (m_value.getType()) {
        case CellValue.NUMBER:
            qz.putToken(m_value.isInteger() ? 30 : 31);
            if (m_value.isInteger())
                qz.putShort((int) m_value.getNumber());
            else
                qz.putDouble(m_value.getNumber());
            break;
        case CellValue.BOOLEAN:
            qz.putToken(29);
            qz.putByte(m_value.getBoolean() ? 1 : 0);
            break;
        case CellValue.TEXT:
            qz.putToken(23);
            qz.putString(m_value.getText(new ZI.TextBuffer(), null).toString(), false);
            break;
        default:
            qz.putToken(28);
            qz.putByte(m_value.getExcelError());
        }
    }
}
