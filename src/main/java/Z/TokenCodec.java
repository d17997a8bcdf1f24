package Z;

import java.util.Arrays;

import ZI.TextBuffer;

/**
 * The byte codec of formula token streams, little-endian: readers and peekers at the cursor D of the buffer B,
 * writers that grow it, base tokens and payload sizes, and the reference layouts of the file types that the
 * subclass sets up (1 and 4 BIFF5, 2 and 5 BIFF8, 3 the product's own).
 */
class TokenCodec {
    byte[] B;
    int D;
    /** the writer of the extra data (array constants) */
    TokenCodec F;
    /** an unsupported feature was written */
    boolean C;
    /** the product's own file type (3) */
    boolean A;
    /** the option the records were made with */
    boolean E;
    /** the file type */
    int G;
    /** links through SUPBOOK and XTI tables (types 2, 3 and 5), else through BIFF5 EXTERNSHEET entries */
    boolean S;
    /** formula flags: 0x2000 absolute 3-D references, 0x4000 array formula, 0x8000 shared formula */
    int H;
    /** the base row and column of relative references */
    int O, P;
    /** rows and columns of the reference decoded last, and their row- and column-relative flags */
    int Q, R_3, T, U;
    boolean V, W, X, Y;
    R.Workbook J;
    /** maximum row and column, most negative row and column offset */
    int K, L_3, M, N;
    /** the IF, CHOOSE and goto attributes written whose offsets are not known yet */
    private int[] jumps = new int[16];
    private int jumpCount;
    private int gotoEnd = -1;

    static boolean isPathSeparator(char c) {
        return c == '/' || c == '\\';
    }

    /** the token without its class bits (0x20 for any class) */
    short I(short token) {
        return (short) ((token & 0x60) == 0 ? token : token & ~0x60 | 0x20);
    }

    /** the payload size of a token that is skipped */
    int C(short token) {
        int ref = (A ? 4 : 2) + (S ? 2 : 1);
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

    void S(int n) {
        D += n;
    }

    // peekers, at D + off

    int Z(int off) {
        return B[D + off] & 0xFF;
    }

    int C(int off) {
        return Z(off) | Z(off + 1) << 8;
    }

    int B(int off) {
        return (short) C(off);
    }

    private int get(int off, int size) {
        return size == 1 ? Z(off) : size == 2 ? C(off) : C(off) | C(off + 2) << 16;
    }

    // readers

    int I() {
        return B[D++] & 0xFF;
    }

    int Z() {
        D += 2;
        return C(-2);
    }

    short D() {
        return (short) Z();
    }

    int B() {
        D += 4;
        return get(-4, 4);
    }

    double C() {
        long low = B() & 0xFFFFFFFFL;
        return Double.longBitsToDouble(low | (long) B() << 32);
    }

    /** a token: one byte, two when the first has bit 0x80 */
    short F() {
        int token = I();
        return (short) ((token & 0x80) != 0 ? token | I() << 8 : token);
    }

    /** a string: u8 count, or u16 in the wide form of the SUPBOOK types, which add an option byte */
    void I(TextBuffer text, boolean wide) {
        int count = wide && S ? Z() : I();
        boolean utf16 = S && (I() & 1) != 0;
        for (int i = 0; i < count; i++)
            text.append((char) (utf16 ? Z() : I()));
    }

    /**
     * Decodes a reference (area: two) at D + off into Q, R_3 (T, U) and V, W (X, Y), and returns its size.
     * Rows come first, then columns; the row- and column-relative flags are the top two bits of the column in
     * BIFF8, of the row otherwise. Relative (rel) values are offsets from O and P.
     */
    int I(int off, boolean area, boolean rel) {
        int rowSize = A ? 4 : 2, colSize = S ? 2 : 1, n = area ? 2 : 1;
        for (int i = 0; i < n; i++) {
            int row = get(off + i * rowSize, rowSize), col = get(off + n * rowSize + i * colSize, colSize);
            int flags = S && !A ? col >>> 14 : row >>> rowSize * 8 - 2;
            boolean rowRel = (flags & 2) != 0, colRel = (flags & 1) != 0;
            row &= K;
            col &= L_3;
            if (rel && rowRel)
                row = O + (row > K + M ? row - (K + 1) : row);
            if (rel && colRel)
                col = P + (col > L_3 + N ? col - (L_3 + 1) : col);
            if (i == 0) {
                Q = row;
                R_3 = col;
                V = rowRel;
                W = colRel;
            } else {
                T = row;
                U = col;
                X = rowRel;
                Y = colRel;
            }
        }
        return n * (rowSize + colSize);
    }

    // writers

    /** makes room for n more bytes at D */
    void I(int n) {
        if (B == null)
            B = new byte[Math.max(1024, n)];
        else if (D + n > B.length)
            B = Arrays.copyOf(B, Math.max(2 * B.length, D + n));
    }

    void putByte(int v) {
        I(1);
        B[D++] = (byte) v;
    }

    private void put(int v, int size) {
        for (int i = 0; i < size; i++)
            putByte(v >>> 8 * i);
    }

    void F(int v) {
        put(v, 2);
    }

    void D(int v) {
        put(v, 4);
    }

    void putDouble(double v) {
        long bits = Double.doubleToLongBits(v);
        D((int) bits);
        D((int) (bits >>> 32));
    }

    void I(byte[] src, int n) {
        I(n);
        System.arraycopy(src, 0, B, D, n);
        D += n;
    }

    void putToken(int token) {
        put(token, token > 0xFF ? 2 : 1);
    }

    /** the reverse of I(TextBuffer, boolean) */
    void putString(String s, boolean wide) {
        boolean utf16 = S && !s.chars().allMatch(c -> c < 256);
        put(s.length(), wide && S ? 2 : 1);
        if (S)
            putByte(utf16 ? 1 : 0);
        for (char c : s.toCharArray())
            put(c, utf16 ? 2 : 1);
    }

    /** the reverse of I(int, boolean, boolean) */
    void putRef(boolean area, boolean rel, int r1, int c1, int r2, int c2, boolean v, boolean w, boolean x, boolean y) {
        int rowSize = A ? 4 : 2, colSize = S ? 2 : 1, n = area ? 2 : 1;
        int[] rows = { (rel && v ? r1 - O : r1) & K, (rel && x ? r2 - O : r2) & K };
        int[] cols = { (rel && w ? c1 - P : c1) & L_3, (rel && y ? c2 - P : c2) & L_3 };
        int[] flags = { (v ? 2 : 0) | (w ? 1 : 0), (x ? 2 : 0) | (y ? 1 : 0) };
        for (int i = 0; i < n; i++) {
            if (S && !A)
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
    int externIndex(ExternSheet fi, int sheet) {
        if (fi.I.C == J)
            return -1;
        return (sheet >= 0 ? fi.I.getSupSheet(sheet) : fi.I).getLegacyNewIndex() + 1;
    }

    /** the writer of the extra data, with this one's format; its data starts with 4 bytes */
    TokenCodec extra() {
        if (F == null) {
            F = new TokenCodec();
            F.S = S;
        }
        if (F.D == 0)
            F.D(0);
        return F;
    }

    /** writes an IF (2), CHOOSE (4) or goto (8) attribute; the function that closes it fills in its offsets */
    void putJump(int flags, int choices) {
        if (jumpCount == jumps.length)
            jumps = Arrays.copyOf(jumps, 2 * jumpCount);
        jumps[jumpCount++] = D;
        putByte(25);
        putByte(flags);
        F(choices);
        for (int i = flags == 4 ? choices + 1 : 0; i > 0; i--)
            F(0);
        if (flags == 8)
            gotoEnd = D;
    }

    private void set(int pos, int v) {
        B[pos] = (byte) v;
        B[pos + 1] = (byte) (v >> 8);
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
        while (B[jumps[open] + 1] == 8)
            open--;
        int pos = jumps[open], table = pos + 4;
        boolean choose = B[pos + 1] == 4;
        if (choose)
            set(table, 2 * (jumpCount - open));
        for (int k = open + 1; k < jumpCount; k++) {
            int go = jumps[k];
            set(go + 2, D - go - 5);
            if (choose)
                set(table + 2 * (k - open), go + 4 - table);
            else if (k == open + 1)
                set(pos + 2, go - pos);
        }
        jumpCount = open;
    }

    /** called after each token written, with the next one: at the end of a formula no jump stays open */
    void I(Token next) {
        if (next == null) {
            jumpCount = 0;
            gotoEnd = -1;
        }
    }
}
