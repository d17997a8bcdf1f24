/*
 * Checks that formulas read from token bytes by FileFormulas are written back byte for byte, for
 * several numbered file types, and that a formula read in one type can be written in another. Each
 * check goes through the same path: readFormula parses the bytes against the shared Sheet1 and a
 * base cell, then prepareFormula lays the formula out again and the postfix bytes are compared
 * with the input. JUnit builds a new instance for each test, so each test starts with its own
 * Workbook. This matters because some tests assert on the book's recalculation flag. The last test
 * writes the table of formulas as records and reads it into a fresh book.
 */
package Z;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import R.RecordWriter;
import R.RecordReader;
import R.ExternSheetEntry;
import R.Formula;
import R.Workbook;
import R.Sheet;
import R.FileFormulas;
import ZI.UIClient;

public class FormulaRecordsTest {
    private final Workbook book = new Workbook(new UIClient(1033));
    private final Sheet sheet = book.addSheet("Sheet1");
    private final FormulaBuilder builder = new FormulaBuilder(book.getGroup());

    /**
     * Each int is narrowed by the cast to its low eight bits, so tables can use unsigned literals
     * such as 0xFF, and shifted values such as -1 >> 8 also come out as 0xFF.
     */
    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) values[i];
        return b;
    }

    /**
     * Joins the parts in the order given into one array; an empty part adds nothing.
     */
    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.writeBytes(part);
        return out.toByteArray();
    }

    /**
     * The two trailing zeros are passed to prepareFormula as they stand. The postfix buffer is
     * copied to exactly getTotalSize bytes, so the result can be compared whole with
     * assertArrayEquals.
     */
    static byte[] written(FileFormulas records, Formula formula, int row, int col) {
        records.prepareFormula(formula, row, col, 0, 0);
        return Arrays.copyOf(records.getPostfix(), records.getTotalSize());
    }

    /** reads tokens (postfix bytes of them, the rest extra data) with base cell (row, col), writes them as type out */
    private byte[] convert(int type, int out, int postfix, byte[] data, int row, int col) {
        // A new records object is made for each call, so nothing read by an earlier conversion is
        // shared.
        FileFormulas records = builder.newFormulaRecords(book, (short) type, false);
        // The data is cloned so that readFormula cannot change the caller's array, which
        // assertRoundTrip later compares with the output.
        Formula formula = records.readFormula(data.clone(), 0, postfix, data.length, sheet, row, col, 0);
        // The reading object is reused only when the output type equals the input type. Otherwise
        // a fresh object of type out writes the formula.
        return written(out == type ? records : builder.newFormulaRecords(book, (short) out, false), formula, row, col);
    }

    private byte[] roundTrip(int type, int postfix, byte[] data, int row, int col) {
        return convert(type, type, postfix, data, row, col);
    }

    /**
     * Every type is checked with base cell (0, 0), and the message names the type that failed.
     */
    private void assertRoundTrip(int postfix, byte[] data, int... types) {
        for (int type : types)
            assertArrayEquals("file type " + type, data, roundTrip(type, postfix, data, 0, 0));
    }

    /**
     * All bytes count as postfix tokens, with no extra data after them.
     */
    private void assertRoundTrip(byte[] data, int... types) {
        assertRoundTrip(data.length, data, types);
    }

    @Test
    public void valuesOperatorsAndParenthesesRoundTrip() {
        byte[] values = bytes(0x1F, 0, 0, 0, 0, 0, 0, 0xF8, 0x3F, 0x1E, 7, 1, 0x03, 0x15, 0x1D, 1, 0x05, 0x1C, 0x2A,
                0x13, 0x16, 0x0B);
        // The same value tokens are followed by a tail that differs between the group of types 1
        // and 4 and the group of types 2, 3 and 5.
        assertRoundTrip(concat(values, bytes(0x17, 2, 'a', 'b', 0x08)), 1, 4);
        assertRoundTrip(concat(values, bytes(0x17, 2, 0, 'a', 'b', 0x08, 0x17, 1, 1, 0x3A, 0x04)), 2, 3, 5);
    }

    @Test
    public void referencesAndAreasRoundTripInEachLayout() {
        // A1 relative, $C$5 absolute, B2:$D$65 mixed, in the value class (0x44, 0x45)
        assertRoundTrip(bytes(0x24, 0, 0xC0, 0, 0x44, 4, 0, 2, 0x25, 1, 0x80, 64, 0, 1, 3), 1, 4);
        assertRoundTrip(bytes(0x24, 0, 0, 0, 0xC0, 0x44, 4, 0, 2, 0, 0x25, 1, 0, 64, 0, 1, 0x40, 3, 0), 2, 5);
        assertRoundTrip(bytes(0x24, 0, 0, 0, 0xC0, 0, 0, 0x44, 4, 0, 0, 0, 2, 0, 0x45, 1, 0, 0, 0x80, 64, 0, 0, 0,
                1, 0, 3, 0), 3);
        // a BIFF8 relative reference (RefN) counts from the base cell: one row up, two columns left of (10, 5)
        assertArrayEquals(bytes(0x24, 9, 0, 0, 0xC0, 3, 0),
                convert(2, 3, 5, bytes(0x2C, 0xFF, 0xFF, 0xFE, 0xC0), 10, 5));
    }

    @Test
    public void threeDReferencesRoundTrip() {
        assertRoundTrip(bytes(0x3A, 0, 0, 1, 0, 2, 0xC0, 0x3B, 0, 0, 0, 0, 3, 0, 0, 0, 1, 0), 2, 5);
        assertRoundTrip(bytes(0x3A, 0xFF, 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0xC0, 2), 1, 4);
        assertRoundTrip(bytes(0x3A, 0, 0, 1, 0, 0, 0xC0, 2, 0), 3);
    }

    @Test
    public void namesRoundTrip() {
        assertRoundTrip(bytes(0x23, 2, 0, 0, 0, 0x43, 1, 0, 0, 0), 2, 3, 5);
        // The layout is 3 + 12 + 3 + 8 + 2 + 12 = 40 bytes, and all 40 are postfix.
        byte[] biff5 = concat(bytes(0x23, 2, 0), new byte[12], bytes(0x39, 0xFF, 0xFF), new byte[8], bytes(1, 0),
                new byte[12]);
        assertRoundTrip(biff5, 1, 4);
    }

    @Test
    public void nameAfterEndSheetTokenStaysAName() {
        FileFormulas records = builder.newFormulaRecords(book, (short) 1, false);
        // The type 4 entry is read into the records before the formula, so the tokens that follow
        // can use it.
        ExternSheetEntry self = new ExternSheetEntry();
        self.m_eType = 4;
        records.readExternSheet(sheet, 0, self);
        byte[] name = concat(bytes(0x23, 1, 0), new byte[12]);
        byte[] data = concat(bytes(0x1A, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0x1B, 0, 0, 0, 0), name);
        // The expected output is only the name token: the 16 bytes read before it are not written
        // back.
        assertArrayEquals(name, written(records, records.readFormula(data, 0, data.length, data.length, sheet, 0, 0, 0), 0, 0));
    }

    @Test
    public void functionsRoundTripAndUnknownOnesAreVolatile() {
        // SUM(A1:A2, C1) with an argument count, then NOW() with its volatile attribute
        assertRoundTrip(bytes(0x25, 0, 0, 1, 0, 0, 0xC0, 0, 0xC0, 0x44, 0, 0, 2, 0xC0, 0x22, 2, 4, 0), 2);
        // Round-tripping a known function leaves the book's recalculation flag unset.
        assertFalse(book.m_bNeedsRecalc);
        assertRoundTrip(bytes(0x19, 1, 0, 0, 0x41, 0x4A, 0), 2);
        assertRoundTrip(bytes(0x1E, 1, 0, 0x1E, 2, 0, 0x42, 2, 4, 0, 0x41, 0x13, 0, 0x21, 4, 0), 1, 2, 3);
        // the volatile attribute comes first in BIFF only
        byte[] unknown = bytes(0x1E, 1, 0, 0x22, 1, 0x99, 0x01);
        // For type 2 a four-byte prefix comes before the same tokens that type 3 carries alone.
        assertRoundTrip(concat(bytes(0x19, 1, 0, 0), unknown), 2);
        assertRoundTrip(unknown, 3);
        // The flag is set only by the reads of the unknown function above.
        assertTrue(book.m_bNeedsRecalc);
    }

    @Test
    public void attributesRoundTripWithTheirJumpOffsets() {
        // SUM(A1); IF(A1, 1, IF(A1, 2)); CHOOSE(1, 2, 3)
        byte[] ref = bytes(0x44, 0, 0, 0, 0xC0);
        byte[] sum = concat(ref, bytes(0x19, 0x10, 0, 0));
        byte[] ifs = concat(ref, bytes(0x19, 2, 7, 0, 0x1E, 1, 0, 0x19, 8, 0x1B, 0), ref,
                bytes(0x19, 2, 7, 0, 0x1E, 2, 0, 0x19, 8, 3, 0, 0x42, 2, 1, 0, 0x19, 8, 3, 0, 0x42, 3, 1, 0));
        byte[] choose = bytes(0x1E, 1, 0, 0x19, 4, 2, 0, 6, 0, 13, 0, 20, 0, 0x1E, 2, 0, 0x19, 8, 10, 0, 0x1E, 3, 0,
                0x19, 8, 3, 0, 0x42, 3, 100, 0);
        // The three parts are read as one formula, so each part's offsets must survive next to the
        // others.
        assertRoundTrip(concat(sum, ifs, choose), 2);
    }

    @Test
    public void branchesMayStartWithAFunctionOfNoArguments() {
        // =IF(A1>0,1,NA()) and =CHOOSE(1,1,PI())
        assertRoundTrip(bytes(0x44, 0, 0, 0, 0xC0, 0x1E, 0, 0, 0x0D, 0x19, 2, 7, 0, 0x1E, 1, 0, 0x19, 8, 10, 0, 0x41,
                10, 0, 0x19, 8, 3, 0, 0x42, 3, 1, 0), 2);
        assertRoundTrip(bytes(0x1E, 1, 0, 0x19, 4, 2, 0, 6, 0, 13, 0, 20, 0, 0x1E, 1, 0, 0x19, 8, 10, 0, 0x41, 19, 0,
                0x19, 8, 3, 0, 0x42, 3, 100, 0), 2);
    }

    @Test
    public void arrayConstantsRoundTripInEachLayout() {
        // {1, "a"; TRUE, #N/A}
        byte[] biff8 = bytes(0x20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0xF0, 0x3F, 2, 1, 0,
                0, 'a', 4, 1, 0, 0, 0, 0, 0, 0, 0, 16, 0x2A, 0, 0, 0, 0, 0, 0, 0);
        // Only the first 8 bytes are tokens; the remaining bytes are extra data that follows them.
        assertRoundTrip(8, biff8, 2, 5);
        byte[] biff5 = biff8.clone();
        // For types 1 and 4, bytes 12 and 13 change. Bytes 26 to 28 are replaced by the single
        // 'a', so this layout is two bytes shorter.
        biff5[12] = 2;
        biff5[13] = 2;
        assertRoundTrip(8, concat(Arrays.copyOf(biff5, 26), bytes('a'), Arrays.copyOfRange(biff5, 29, biff5.length)), 1, 4);
        // This layout has 1 + 14 = 15 token bytes, which is the postfix length passed below.
        byte[] own = concat(bytes(0x20), new byte[14], new byte[4], bytes(2, 0, 0, 0, 2, 0, 0, 0, 0),
                Arrays.copyOfRange(biff8, 16, 24), bytes(1, 1, 0, 0, 'a', 2, 1, 4, 0x2A, 0, 0, 0));
        assertRoundTrip(15, own, 3);
    }

    @Test
    public void unreadableFormulasBecomeAnError() {
        // Both unreadable inputs are written as these same two bytes.
        byte[] error = bytes(0x1C, 0x0F);
        // an unknown token, and an extern name of a BIFF8 file without extern sheets
        assertArrayEquals(error, roundTrip(2, 4, bytes(0x1E, 1, 0, 0x02), 0, 0));
        assertArrayEquals(error, roundTrip(2, 7, bytes(0x39, 0, 0, 1, 0, 0, 0), 0, 0));
    }

    @Test
    public void formulaTableIsWrittenAndReadBack() throws Exception {
        FileFormulas records = builder.newFormulaRecords(book, (short) 3, false);
        byte[] a = bytes(0x1E, 1, 0), b = bytes(0x1E, 2, 0);
        // With the 0x8000 argument, reading identical bytes a second time returns the same Formula
        // instance, as the assertSame below checks.
        Formula first = records.readFormula(a.clone(), 0, 3, 3, sheet, 0, 0, 0x8000);
        assertSame(first, records.readFormula(a.clone(), 0, 3, 3, sheet, 0, 0, 0x8000));
        Formula second = records.readFormula(b.clone(), 0, 3, 3, sheet, 0, 0, 0x8000);
        // This third formula is read but not added to the sheet, so the read-back table holds only
        // two formulas.
        records.readFormula(bytes(0x1E, 3, 0), 0, 3, 3, sheet, 0, 0, 0x8000);
        sheet.m_formulas.add(first);
        sheet.m_formulas.add(second);
        records.prepareAllTablesForWrite();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // prepareAllTablesForWrite must come before writeFormulas, so that the indices used for
        // the table are assigned.
        records.writeFormulas(new RecordWriter(out, records, (short) 3));

        RecordReader in = new RecordReader(out.toByteArray(), (short) 3);
        assertTrue(in.next());
        assertEquals(63475, in.getRecordType());
        // A new builder and workbook read the records, so the read side shares no tables with the
        // writing side.
        FileFormulas read = new FormulaBuilder(book.getGroup()).newFormulaRecords(new Workbook(book.getGroup()), (short) 3, false);
        read.readFormulas(in);
        // Nothing follows the records that readFormulas consumed.
        assertFalse(in.next());
        assertEquals(2, ((FormulaRecords) read).m_formulas.length);
        // Each formula is looked up by the index it was given on write, and must produce its
        // original bytes.
        assertArrayEquals(a, written(read, read.getFormulaFromIndex(((FormulaImpl) first).getLegacyNewIndex(), 0), 0, 0));
        assertArrayEquals(b, written(read, read.getFormulaFromIndex(((FormulaImpl) second).getLegacyNewIndex(), 0), 0, 0));
    }
}
