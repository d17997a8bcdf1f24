package Z;

import java.util.Arrays;

import ZI.TextBuffer;

/**
 * The byte codec of formula token streams, little-endian: readers and peekers at the cursor position of the buffer data,
 * writers that grow it, base tokens and payload sizes, and the reference layouts of the file types that the
 * subclass sets up (1 and 4 BIFF5, 2 and 5 BIFF8, 3 the product's own).
 */
class TokenCodec {
    byte[] data;
    int position;
    /** the writer of the extra data (array constants) */
    TokenCodec extraData;
    /** an unsupported feature was written */
    boolean unsupported;
    /** the product's own file type (3) */
    boolean ownType;
    /** the option the records were made with */
    boolean option;
    /** the file type */
    int fileType;
    /** links through SUPBOOK and XTI tables (types 2, 3 and 5), else through BIFF5 EXTERNSHEET entries */
    boolean supBookLinks;
    /** formula flags: 0x2000 absolute 3-D references, 0x4000 array formula, 0x8000 shared formula */
    int formulaFlags;
    /** the base row and column of relative references */
    int baseRow, baseCol;
    /** rows and columns of the reference decoded last, and their row- and column-relative flags */
    int row1, col1, row2, col2;
    boolean rowRel1, colRel1, rowRel2, colRel2;
    R.Workbook book;
    /** maximum row and column, most negative row and column offset */
    int maxRow, maxCol, minRowOffset, minColOffset;
    /** the IF, CHOOSE and goto attributes written whose offsets are not known yet */
    private int[] jumps = new int[16];
    private int jumpCount;
    private int gotoEnd = -1;

    static boolean isPathSeparator(char c) {
        return c == '/' || c == '\\';
    }

    /** the token without its class bits (0x20 for any class) */
    short baseToken(short token) {
        return (short) ((token & 0x60) == 0 ? token : token & ~0x60 | 0x20);
    }

    /** the payload size of a token that is skipped */
    int payloadSize(short token) {
        int ref = (ownType ? 4 : 2) + (supBookLinks ? 2 : 1);
        switch (token) {
        case 41:
        case 46:
        case 47:
            return 2;
        case 42:
            return ref;
        case 43:
            return 2 * ref;
        case 61:
            return 2 + 2 * ref;
        default:
            return 6;
        }
    }

    void skip(int n) {
        position += n;
    }

    // peekers, at position + off

    int peekByte(int off) {
        return data[position + off] & 0xFF;
    }

    int peekWord(int off) {
        return peekByte(off) | peekByte(off + 1) << 8;
    }

    int peekShort(int off) {
        return (short) peekWord(off);
    }

    private int get(int off, int size) {
        return size == 1 ? peekByte(off) : size == 2 ? peekWord(off) : peekWord(off) | peekWord(off + 2) << 16;
    }

    // readers

    int getByte() {
        return data[position++] & 0xFF;
    }

    int getWord() {
        position += 2;
        return peekWord(-2);
    }

    short getShort() {
        return (short) getWord();
    }

    int getInt() {
        position += 4;
        return get(-4, 4);
    }

    double getDouble() {
        long low = getInt() & 0xFFFFFFFFL;
        return Double.longBitsToDouble(low | (long) getInt() << 32);
    }

    /** a token: one byte, two when the first has bit 0x80 */
    short getToken() {
        int token = getByte();
        return (short) ((token & 0x80) != 0 ? token | getByte() << 8 : token);
    }

    /** a string: u8 count, or u16 in the wide form of the SUPBOOK types, which add an option byte */
    void getString(TextBuffer text, boolean wide) {
        int count = wide && supBookLinks ? getWord() : getByte();
        boolean utf16 = supBookLinks && (getByte() & 1) != 0;
        for (int i = 0; i < count; i++)
            text.append((char) (utf16 ? getWord() : getByte()));
    }

    /**
     * Decodes a reference (area: two) at position + off into row1, col1 (row2, col2) and
     * rowRel1, colRel1 (rowRel2, colRel2), and returns its size.
     * Rows come first, then columns; the row- and column-relative flags are the top two bits of the column in
     * BIFF8, of the row otherwise. Relative (rel) values are offsets from baseRow and baseCol.
     */
    int getRef(int off, boolean area, boolean rel) {
        int rowSize = ownType ? 4 : 2, colSize = supBookLinks ? 2 : 1, n = area ? 2 : 1;
        for (int i = 0; i < n; i++) {
            int row = get(off + i * rowSize, rowSize), col = get(off + n * rowSize + i * colSize, colSize);
            int flags = supBookLinks && !ownType ? col >>> 14 : row >>> rowSize * 8 - 2;
            boolean rowRel = (flags & 2) != 0, colRel = (flags & 1) != 0;
            row &= maxRow;
            col &= maxCol;
            if (rel && rowRel)
                row = baseRow + (row > maxRow + minRowOffset ? row - (maxRow + 1) : row);
            if (rel && colRel)
                col = baseCol + (col > maxCol + minColOffset ? col - (maxCol + 1) : col);
            if (i == 0) {
                row1 = row;
                col1 = col;
                rowRel1 = rowRel;
                colRel1 = colRel;
            } else {
                row2 = row;
                col2 = col;
                rowRel2 = rowRel;
                colRel2 = colRel;
            }
        }
        return n * (rowSize + colSize);
    }

    // writers

    /** makes room for n more bytes at position */
    void makeRoom(int n) {
        if (data == null)
            data = new byte[Math.max(1024, n)];
        else if (position + n > data.length)
            data = Arrays.copyOf(data, Math.max(2 * data.length, position + n));
    }

    void putByte(int v) {
        makeRoom(1);
        data[position++] = (byte) v;
    }

    private void put(int v, int size) {
        for (int i = 0; i < size; i++)
            putByte(v >>> 8 * i);
    }

    void putShort(int v) {
        put(v, 2);
    }

    void putInt(int v) {
        put(v, 4);
    }

    void putDouble(double v) {
        long bits = Double.doubleToLongBits(v);
        putInt((int) bits);
        putInt((int) (bits >>> 32));
    }

    void putBytes(byte[] src, int n) {
        makeRoom(n);
        System.arraycopy(src, 0, data, position, n);
        position += n;
    }

    void putToken(int token) {
        put(token, token > 0xFF ? 2 : 1);
    }

    /** the reverse of getString */
    void putString(String s, boolean wide) {
        boolean utf16 = supBookLinks && !s.chars().allMatch(c -> c < 256);
        put(s.length(), wide && supBookLinks ? 2 : 1);
        if (supBookLinks)
            putByte(utf16 ? 1 : 0);
        for (char c : s.toCharArray())
            put(c, utf16 ? 2 : 1);
    }

    /** the reverse of getRef */
    void putRef(boolean area, boolean rel, int r1, int c1, int r2, int c2, boolean v, boolean w, boolean x, boolean y) {
        int rowSize = ownType ? 4 : 2, colSize = supBookLinks ? 2 : 1, n = area ? 2 : 1;
        int[] rows = { (rel && v ? r1 - baseRow : r1) & maxRow, (rel && x ? r2 - baseRow : r2) & maxRow };
        int[] cols = { (rel && w ? c1 - baseCol : c1) & maxCol, (rel && y ? c2 - baseCol : c2) & maxCol };
        int[] flags = { (v ? 2 : 0) | (w ? 1 : 0), (x ? 2 : 0) | (y ? 1 : 0) };
        for (int i = 0; i < n; i++) {
            if (supBookLinks && !ownType)
                cols[i] |= flags[i] << 14;
            else
                rows[i] |= flags[i] << rowSize * 8 - 2;
        }
        for (int i = 0; i < n; i++)
            put(rows[i], rowSize);
        for (int i = 0; i < n; i++)
            put(cols[i], colSize);
    }

    /** the BIFF5 EXTERNSHEET number of a sheet of fi's book (of the book itself for no sheet), -1 in this book */
    int externIndex(ExternSheet sheets, int sheet) {
        if (sheets.supBook.book == book)
            return -1;
        return (sheet >= 0 ? sheets.supBook.getSupSheet(sheet) : sheets.supBook).getLegacyNewIndex() + 1;
    }

    /** the writer of the extra data, with this one's format; its data starts with 4 bytes */
    TokenCodec extra() {
        if (extraData == null) {
            extraData = new TokenCodec();
            extraData.supBookLinks = supBookLinks;
        }
        if (extraData.position == 0)
            extraData.putInt(0);
        return extraData;
    }

    /** writes an IF (2), CHOOSE (4) or goto (8) attribute; the function that closes it fills in its offsets */
    void putJump(int flags, int choices) {
        if (jumpCount == jumps.length)
            jumps = Arrays.copyOf(jumps, 2 * jumpCount);
        jumps[jumpCount++] = position;
        putByte(25);
        putByte(flags);
        putShort(choices);
        for (int i = flags == 4 ? choices + 1 : 0; i > 0; i--)
            putShort(0);
        if (flags == 8)
            gotoEnd = position;
    }

    private void set(int pos, int v) {
        data[pos] = (byte) v;
        data[pos + 1] = (byte) (v >> 8);
    }

    /**
     * Called after a function with arguments written at start: one that follows a goto closes the innermost IF or
     * CHOOSE. The IF skips to the end of its first goto, a CHOOSE's table gives the start of each choice from the
     * table, and each goto skips to the end of the function, less one.
     */
    void closeJumps(int start) {
        if (start != gotoEnd)
            return;
        int open = jumpCount - 1;
        while (data[jumps[open] + 1] == 8)
            open--;
        int pos = jumps[open], table = pos + 4;
        boolean choose = data[pos + 1] == 4;
        if (choose)
            set(table, 2 * (jumpCount - open));
        for (int k = open + 1; k < jumpCount; k++) {
            int go = jumps[k];
            set(go + 2, position - go - 5);
            if (choose)
                set(table + 2 * (k - open), go + 4 - table);
            else if (k == open + 1)
                set(pos + 2, go - pos);
        }
        jumpCount = open;
    }

    /** called after each token written, with the next one: at the end of a formula no jump stays open */
    void tokenWritten(Token next) {
        if (next == null) {
            jumpCount = 0;
            gotoEnd = -1;
        }
    }
}
