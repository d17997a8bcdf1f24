package Z;

import ZI.CellValue;
import ZI.ValueArray;

/**
 * An array constant token (0x20): 7 bytes (14 in the product's own type) in the tokens, the values in the extra
 * data. BIFF8: u8 columns - 1, u16 rows - 1; BIFF5: u8 columns (0 for 256), u16 rows; each value typed 1 number,
 * 2 text, 4 boolean, 16 error (8 bytes for the last two). Own type: i32 rows, i32 columns, values typed 0
 * number, 1 text, 2 boolean (1 byte), 4 error (i32).
 */
class ArrayToken extends Token {
    /** the type byte of a value by its CellValue type, in BIFF and in the product's own type */
    private static final int[] biffTypes = { 1, 1, 4, 2, 16 }, ownTypes = { 0, 0, 2, 1, 4 };
    final ValueArray m_array;

    ArrayToken(short token, ValueArray array) {
        super(token);
        m_array = array;
    }

    void write(TokenCodec codec) {
        boolean own = codec.fileType == 3;
        codec.putToken(m_token);
        codec.putBytes(new byte[14], own ? 14 : 7);
        TokenCodec x = codec.extra();
        int rows = m_array.m_rows.length, cols = m_array.getColCount();
        if (own) {
            x.putInt(rows);
            x.putInt(cols);
        } else {
            x.putByte(codec.supBookLinks ? cols - 1 : cols);
            x.putShort(codec.supBookLinks ? rows - 1 : rows);
        }
        for (CellValue[] row : m_array.m_rows) {
            for (CellValue v : row) {
                int type = v.getType();
                x.putByte((own ? ownTypes : biffTypes)[type]);
                if (type == CellValue.TEXT)
                    x.putString(v.getText(new ZI.TextBuffer(), null).toString(), true);
                else if (type == CellValue.ERROR && own)
                    x.putInt(v.getExcelError());
                else if (type == CellValue.BOOLEAN || type == CellValue.ERROR) {
                    x.putByte(type == CellValue.ERROR ? v.getExcelError() : v.getBoolean() ? 1 : 0);
                    x.putBytes(new byte[7], own ? 0 : 7);
                } else
                    x.putDouble(v.getNumber());
            }
        }
    }
}
