/*
 * Exercises the tables of FileFormulas that formulas refer to: external books, sheets and names,
 * shared identifiers and consolidation ranges. Each test feeds the read calls in record order,
 * then reads formulas whose tokens point into those tables and keeps them on a sheet. Next it
 * calls prepareAllTablesForWrite and captures what the write calls emit. The expected records are
 * built with record, wide and chars, and the formulas are written again to show how their indices
 * were renumbered. Several tests read a second book into the same builder, to check that its
 * output holds only the entries it read itself.
 */
package Z;

import static Z.FormulaRecordsTest.bytes;
import static Z.FormulaRecordsTest.concat;
import static Z.FormulaRecordsTest.written;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import R.ConsolidationRanges;
import R.RecordWriter;
import R.RecordReader;
import R.ExternSheetEntry;
import R.ConsolidationRange;
import R.Formula;
import R.Workbook;
import R.Sheet;
import R.FileFormulas;

/** The link tables, shared identifiers and consolidation ranges of FormulaRecords, read and written as records. */
public class LinkRecordsTest {
    private final Workbook book = new Workbook(new ZI.UIClient(1033));
    /**
     * The book's two sheets give the tests Sheet1 and Sheet2 as referable positions 0 and 1.
     */
    private final Sheet sheet = book.addSheet("Sheet1");
    private final Sheet sheet2 = book.addSheet("Sheet2");
    private final FormulaBuilder builder = new FormulaBuilder(book.getGroup());

    /**
     * Unlike java.util.function.Consumer, this interface lets write methods that throw checked
     * exceptions be passed as method references or lambdas.
     */
    interface Writer {
        void write(RecordWriter out) throws Exception;
    }

    /**
     * The records object and the file type both go to the RecordWriter, and everything the writer
     * emits is returned as one array.
     */
    private static byte[] write(FileFormulas records, int type, Writer writer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.write(new RecordWriter(out, records, (short) type));
        return out.toByteArray();
    }

    /**
     * Builds the four-byte header of type and length, each low byte first, followed by the data.
     * For example, record(23, bytes(1, 4)) gives 23, 0, 2, 0, 1, 4.
     */
    private static byte[] record(int type, byte[]... parts) {
        byte[] data = concat(parts);
        return concat(bytes(type, type >> 8, data.length, data.length >> 8), data);
    }

    private static byte[] chars(String s) {
        // ISO-8859-1 gives one byte per character, so escapes such as "\1" become the single byte
        // 1.
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** a string with its 16-bit count and option byte */
    private static byte[] wide(String s) {
        // The count is the character count, which equals the byte count here. For example,
        // wide("A") gives 1, 0, 0, 'A'.
        return concat(bytes(s.length(), s.length() >> 8, 0), chars(s));
    }

    /** reads the tokens of a formula in Sheet1 and keeps it among the sheet's formulas */
    private Formula read(FileFormulas records, byte[] tokens) {
        // The tokens are cloned so the caller's array stays intact for the later comparison.
        Formula formula = records.readFormula(tokens.clone(), 0, tokens.length, tokens.length, sheet, 0, 0, 0);
        // Adding the formula to the sheet is what lets prepareAllTablesForWrite see it; formulas
        // not held by a sheet do not keep entries alive.
        sheet.m_formulas.add(formula);
        return formula;
    }

    @Test
    public void biff8LinksAreReadAndWritten() throws Exception {
        // a book already known: the external link below names it and one of its sheets
        Workbook other = new Workbook(book.getGroup());
        other.m_name = "C:\\dir\\book.xls";
        other.addSheet("A");
        other.addSheet("Data");
        // The other book is registered with the builder and given its own self entry before this
        // book's links are read.
        builder.books.add(other);
        builder.newFormulaRecords(other, (short) 2, false).readSupBook(true, false, null, null);

        FileFormulas records = builder.newFormulaRecords(book, (short) 2, false);
        // The first three readSupBook calls give this book entries 0, 1 and 2, which the
        // readExternSheet calls below refer to by number.
        records.readSupBook(true, false, null, null);
        records.readSupBook(false, true, null, null);
        records.readExternName("ADDIN.FN", false, 0);
        records.readSupBook(false, false, "C:\\dir\\book.xls", new String[] { "Data" });
        records.readExternName("Total", false, 0);
        records.readExternSheet(3, 0, 0, 0, 1);
        records.readExternSheet(3, 1, 1, -2, -2);
        records.readExternSheet(3, 2, 2, 0, 0);
        // this book's sheets, the add-in's name, the other book's sheet and its name
        byte[] tokens = concat(bytes(0x3A, 0, 0, 0, 0, 0, 0, 0x39, 1, 0, 1, 0, 0, 0),
                bytes(0x3A, 2, 0, 0, 0, 0, 0, 0x39, 2, 0, 1, 0, 0, 0));
        Formula formula = read(records, tokens);
        records.prepareAllTablesForWrite();
        // the known book comes first and keeps its sheets: the link's sheet is its second
        assertArrayEquals(concat(record(430, bytes(2, 0), wide("\1\1Cdir\3book.xls"), wide("A"), wide("Data")),
                record(35, bytes(0, 0, 0, 0, 0, 0, 5, 0), chars("Total"), bytes(2, 0, 0x1C, 0x17)),
                record(430, bytes(2, 0, 1, 4)), record(430, bytes(1, 0, 1, 0x3A)),
                record(35, bytes(0, 0, 0, 0, 0, 0, 8, 0), chars("ADDIN.FN"), bytes(0, 0)),
                record(23, bytes(3, 0, 1, 0, 0, 0, 1, 0, 2, 0, 0xFE, 0xFF, 0xFE, 0xFF, 0, 0, 1, 0, 1, 0))),
                write(records, 2, records::writeSupBooks));
        // The formula's tokens come back unchanged, even though the written records put the
        // external book before this book's own entry.
        assertArrayEquals(tokens, written(records, formula, 0, 0));
    }

    @Test
    public void nineExternSheetsAreRead() {
        // Sheets 3 to 9 bring the book to nine sheets, so every entry read below names a sheet
        // that exists.
        for (int i = 3; i <= 9; i++)
            book.addSheet("Sheet" + i);
        FileFormulas records = builder.newFormulaRecords(book, (short) 2, false);
        records.readSupBook(true, false, null, null);
        // Each of the nine entries points to the first book entry and covers a single sheet, i.
        for (int i = 0; i < 9; i++)
            records.readExternSheet(9, i, 0, i, i);
        // The reference uses entry 8, the ninth and last one read.
        byte[] tokens = bytes(0x3A, 8, 0, 0, 0, 0, 0);
        assertArrayEquals(tokens, written(records, read(records, tokens), 0, 0));
    }

    @Test
    public void externalBookPathsAreEncoded() throws Exception {
        // Each pair gives a path as read and the form it is expected to be written in, after a
        // leading "\1".
        String[][] paths = { { "\\\\srv\\share\\a.xls", "\1@srv\3share\3a.xls" }, { "\\root\\b.xls", "\2root\3b.xls" },
                { "..\\up/c.xls", "\4up\3c.xls" }, { "http://host/d.xls", "\5\u0011http://host/d.xls" } };
        for (String[] path : paths) {
            // Sheet1 is shared by every pass, so the previous pass's formula is removed first;
            // otherwise it would keep that pass's book in the table.
            sheet.m_formulas.clear();
            // A fresh builder for each pass means no book entry survives from an earlier path.
            FileFormulas records = new FormulaBuilder(book.getGroup()).newFormulaRecords(book, (short) 2, false);
            records.readSupBook(false, false, path[0], new String[] { "S" });
            records.readExternSheet(1, 0, 0, 0, 0);
            read(records, bytes(0x3A, 0, 0, 0, 0, 0, 0));
            records.prepareAllTablesForWrite();
            // The path is passed as the assertion message, so a failure names the path that
            // failed.
            assertArrayEquals(path[0], concat(record(430, bytes(1, 0), wide("\1" + path[1]), wide("S")),
                    record(23, bytes(1, 0, 0, 0, 0, 0, 0, 0))), write(records, 2, records::writeSupBooks));
        }
    }

    @Test
    public void aSecondBookReadIntoTheBuilderKeepsItsOwnLinks() throws Exception {
        book.m_name = "C:\\a\\one.xls";
        FileFormulas records = builder.newFormulaRecords(book, (short) 2, false);
        records.readSupBook(true, false, null, null);
        records.readSupBook(false, false, "C:\\a\\x.xls", new String[] { "S" });
        records.readExternSheet(2, 0, 0, 0, 0);
        records.readExternSheet(2, 1, 1, 0, 0);
        read(records, bytes(0x3A, 1, 0, 0, 0, 0, 0));
        records.prepareAllTablesForWrite();
        // The output is discarded; the first book is written before the second book is read into
        // the same builder.
        write(records, 2, records::writeSupBooks);
        Workbook two = new Workbook(book.getGroup());
        Sheet sheetTwo = two.addSheet("Sheet1");
        FileFormulas second = builder.newFormulaRecords(two, (short) 2, false);
        second.readSupBook(false, false, "C:\\a\\x.xls", new String[] { "S" });
        second.readExternSheet(1, 0, 0, 0, 0);
        sheetTwo.m_formulas.add(second.readFormula(bytes(0x3A, 0, 0, 0, 0, 0, 0), 0, 7, 7, sheetTwo, 0, 0, 0));
        second.prepareAllTablesForWrite();
        // The second book's table holds only the one external book it read, with no self entry and
        // nothing left from the first book.
        assertArrayEquals(concat(record(430, bytes(1, 0), wide("\1\1Ca\3x.xls"), wide("S")),
                record(23, bytes(1, 0, 0, 0, 0, 0, 0, 0))), write(second, 2, second::writeSupBooks));
    }

    private static ExternSheetEntry entry(int type, String bookName, String sheetName) {
        ExternSheetEntry entry = new ExternSheetEntry();
        entry.m_eType = type;
        entry.m_bookName = bookName;
        entry.m_sheetName = sheetName;
        return entry;
    }

    /** a BIFF5 3-D reference to $A$1 through an EXTERNSHEET entry (negative: this book's sheets first to last) */
    private static byte[] ref3d(int entry, int first, int last) {
        // Each reference is 3 + 8 + 7 = 18 bytes. The entry is split into low and high byte, so
        // ref3d(-1, 0, 0) begins 0x3A, 0xFF, 0xFF.
        return concat(bytes(0x3A, entry, entry >> 8), new byte[8], bytes(first, 0, last, 0, 0, 0, 0));
    }

    /** a BIFF5 extern name token: the first name of an EXTERNSHEET entry */
    private static byte[] nameX(int entry) {
        // Each name token is 3 + 8 + 2 + 12 = 25 bytes. The entry's high byte is always written as
        // zero.
        return concat(bytes(0x39, entry, 0), new byte[8], bytes(1, 0), new byte[12]);
    }

    @Test
    public void biff5ExternSheetsAreReadAndWrittenForASheet() throws Exception {
        FileFormulas records = builder.newFormulaRecords(book, (short) 1, false);
        // Entries are numbered in read order from 1: this entry is 1, the add-in 2, the external
        // book 3 and Sheet2 4.
        records.readExternSheet(sheet, -1, entry(4, "", null));
        records.readExternSheet(sheet, -1, entry(58, "", null));
        records.readExternName("ADDIN.FN", false, 0);
        records.readExternSheet(sheet, -1, entry(1, "C:\\dir\\book.xls", "Data"));
        records.readExternName("Total", false, 0);
        records.readExternSheet(sheet, 1, entry(3, "", "Sheet2"));
        // Old index 4 is the last entry read, which names Sheet2.
        assertSame(sheet2, records.getSheetFromOldIndex(4));
        Formula formula = read(records, concat(ref3d(-1, 0, 0), ref3d(-1, 1, 1), ref3d(3, 3, 3), nameX(2), nameX(3)));

        String path = "\1Cdir\3[book.xls]";
        // A count of 6 leads the table. The external book's single read entry becomes two written
        // records, one for the book and one for its Data sheet, and each extern name follows the
        // entry it belongs to.
        assertArrayEquals(concat(record(22, bytes(6, 0)), record(23, bytes(1, 4)), record(23, bytes(1, 2)),
                record(23, bytes(6, 3), chars("Sheet2")), record(23, bytes(1, 0x3A)),
                record(35, bytes(0, 0, 1, 0, 0, 0, 8), chars("ADDIN.FN"), bytes(2, 0, 0x1C, 0x17)),
                record(23, bytes(17, 1), chars(path)), record(23, bytes(21, 1), chars(path + "Data")),
                record(35, bytes(0, 0, 1, 0, 0, 0, 5), chars("Total"), bytes(2, 0, 0x1C, 0x17))),
                write(records, 1, out -> records.writeExternSheets(sheet, out)));
        // this book's sheets through the self entry; the others through the entries as numbered now
        assertArrayEquals(concat(ref3d(-1, 0, 0), ref3d(-1, 1, 1), ref3d(6, 6, 6), nameX(4), nameX(5)),
                written(records, formula, 0, 0));
        // Sheet2 keeps number 3 in the written table.
        assertEquals(3, records.getExternSheetIndex(sheet2));
        // Sheet2 has no formulas: its table is empty
        assertArrayEquals(new byte[0], write(records, 1, out -> records.writeExternSheets(sheet2, out)));
    }

    @Test
    public void aSecondBiff5BookReadIntoTheBuilderKeepsItsOwnLinks() throws Exception {
        FileFormulas records = builder.newFormulaRecords(book, (short) 1, false);
        records.readExternSheet(sheet, -1, entry(1, "C:\\a\\one.xls", "T"));
        records.readExternSheet(sheet, -1, entry(1, "C:\\a\\x.xls", "S"));
        read(records, ref3d(2, 2, 2));
        // The output is discarded; the first book's table is written before the second book reads
        // the same external path.
        write(records, 1, out -> records.writeExternSheets(sheet, out));
        Sheet sheetTwo = new Workbook(book.getGroup()).addSheet("Sheet1");
        FileFormulas second = builder.newFormulaRecords(sheetTwo.m_book, (short) 1, false);
        second.readExternSheet(sheetTwo, -1, entry(1, "C:\\a\\x.xls", "S"));
        // The 18 passed twice is the full length of one ref3d reference.
        Formula formula = second.readFormula(ref3d(1, 1, 1), 0, 18, 18, sheetTwo, 0, 0, 0);
        sheetTwo.m_formulas.add(formula);
        // The count is 1: only the second book's own entry is written, and its reference keeps
        // entry 1.
        assertArrayEquals(concat(record(22, bytes(1, 0)), record(23, bytes(13, 1), chars("\1Ca\3[x.xls]S"))),
                write(second, 1, out -> second.writeExternSheets(sheetTwo, out)));
        assertArrayEquals(ref3d(1, 1, 1), written(second, formula, 0, 0));
    }

    @Test
    public void biff5SheetLevelNamesGiveEverySheetAnEntry() throws Exception {
        // A defined name scoped to Sheet2 makes writeExternSheets, called with no sheet, emit a
        // self entry followed by one entry per sheet, three in all.
        book.makeDefinedName(0).m_sheet = sheet2;
        FileFormulas records = builder.newFormulaRecords(book, (short) 1, false);
        assertArrayEquals(concat(record(22, bytes(3, 0)), record(23, bytes(1, 4)),
                record(23, bytes(6, 3), chars("Sheet1")), record(23, bytes(6, 3), chars("Sheet2"))),
                write(records, 1, out -> records.writeExternSheets(null, out)));
        assertEquals(3, records.getExternSheetIndex(sheet2));
    }

    @Test
    public void sharedIdentifiersAreReadAndTheUsedOnesWritten() throws Exception {
        FileFormulas records = builder.newFormulaRecords(book, (short) 3, false);
        byte[] used = concat(record(63454, bytes(1, 0), wide("Region")), record(63454, bytes(2, 0), wide("Years")),
                record(63454, bytes(3, 0), wide("Total")), record(63454, bytes(4, 0, 0, 0, 0, 0)),
                record(63454, bytes(4, 0, 0xFF, 0xFF, 0, 0)));
        // The unused field is read first, so it takes the first index and the used fields follow
        // it.
        RecordReader in = new RecordReader(concat(record(63454, bytes(1, 0), wide("Unused")), used), (short) 3);
        while (in.next()) {
            // The first word of each record picks the table. Every other value goes to
            // readSharedVRef with the next two shorts.
            switch (in.getWord()) {
            case 1:
                records.readSharedField(in.readString());
                break;
            case 2:
                records.readSharedGrouping(in.readString());
                break;
            case 3:
                records.readSharedVName(in.readString());
                break;
            default:
                records.readSharedVRef(in.getShort(), in.getShort());
            }
        }
        // The formula refers to shared field 1 and to the two shared VRef entries.
        Formula formula = read(records, bytes(0x80, 8, 1, 0, 0, 0, 0xA0, 9, 0, 0, 0xA0, 9, 1, 0));
        records.prepareAllTablesForWrite();
        // The unused field is dropped, so exactly the used records come back in the same order.
        assertArrayEquals(used, write(records, 3, out -> {
            records.writeSharedFields(out);
            records.writeSharedGroupings(out);
            records.writeSharedVNames(out);
            records.writeSharedVRefs(out);
        }));
        // The field index changes from 1 to 0 once the unused field ahead of it is dropped; the
        // other tokens stay as they were.
        assertArrayEquals(bytes(0x80, 8, 0, 0, 0, 0, 0xA0, 9, 0, 0, 0xA0, 9, 1, 0), written(records, formula, 0, 0));
    }

    @Test
    public void aSecondBookReadIntoTheBuilderKeepsItsOwnSharedField() throws Exception {
        FileFormulas records = builder.newFormulaRecords(book, (short) 3, false);
        records.readSharedField("Region");
        records.readSharedField("Product");
        // Only Product, field 1, is used by the first book.
        read(records, bytes(0x80, 8, 1, 0, 0, 0));
        records.prepareAllTablesForWrite();
        write(records, 3, records::writeSharedFields);
        Workbook two = new Workbook(book.getGroup());
        Sheet sheetTwo = two.addSheet("Sheet1");
        FileFormulas second = builder.newFormulaRecords(two, (short) 3, false);
        second.readSharedField("Cost");
        sheetTwo.m_formulas.add(second.readFormula(bytes(0x80, 8, 0, 0, 0, 0), 0, 6, 6, sheetTwo, 0, 0, 0));
        second.prepareAllTablesForWrite();
        // The second book writes only its own field at index 0, with nothing from the first book.
        assertArrayEquals(record(63454, bytes(1, 0), wide("Cost")), write(second, 3, second::writeSharedFields));
    }

    private static void readRanges(ConsolidationRanges records, byte[] data, Sheet sheet, List<ConsolidationRange> ranges) throws Exception {
        // The reader's sheet is the sheet whose records are being read, or null for workbook-level
        // records.
        RecordReader in = new RecordReader(data, (short) 2);
        in.m_sheet = sheet;
        while (in.next())
            ranges.add(records.readConsolidationRange(in, false));
    }

    @Test
    public void consolidationRangesAreResolvedAndWrittenBack() throws Exception {
        Workbook other = new Workbook(book.getGroup());
        other.m_name = "other.xls";
        Sheet data = other.addSheet("Data");
        builder.books.add(other);
        ConsolidationRanges records = (ConsolidationRanges) builder.newFormulaRecords(book, (short) 2, false);
        // a range in a sheet of an open book, a name (UNC path), a built-in name (drive), a range (relative path)
        byte[] globals = concat(record(81, bytes(1, 0, 4, 0, 0, 2), wide("\1[other.xls]Data")),
                record(82, wide("Sales"), wide("\1\1@srv\3share\3book.xls")),
                record(437, bytes(7, 0, 0, 0), wide("\1\1Cdir\3[book.xls]Data")),
                record(81, bytes(0, 0, 0, 0, 1, 1), wide("\1\4sub\3[rel.xls]Sheet1")));
        // ranges in Sheet1's records: on Sheet2 of this book, and on the sheet whose records give it
        byte[] here = record(81, bytes(5, 0, 5, 0, 0, 0), bytes(0, 0));
        byte[] sheetRecords = concat(record(81, bytes(2, 0, 3, 0, 0, 0), wide("Sheet2")), here);
        List<ConsolidationRange> ranges = new ArrayList<ConsolidationRange>();
        // Positions 0 to 3 come from the globals, 4 and 5 from Sheet1's records, 6 from Sheet2's
        // and 7 from the other book.
        readRanges(records, globals, null, ranges);
        readRanges(records, sheetRecords, sheet, ranges);
        readRanges(records, here, sheet2, ranges);
        ConsolidationRanges otherRecords = (ConsolidationRanges) builder.newFormulaRecords(other, (short) 2, false);
        readRanges(otherRecords, here, null, ranges);
        // The finishing calls run only after all records are read, and the asserts below check the
        // books and sheets they resolve.
        otherRecords.finishGlobals();
        records.finishGlobals();
        records.finishSheet(sheet);
        records.finishSheet(sheet2);

        ConsolidationRangeImpl open = (ConsolidationRangeImpl) ranges.get(0), unc = (ConsolidationRangeImpl) ranges.get(1), onSheet2 = (ConsolidationRangeImpl) ranges.get(4);
        assertSame(data, open.m_sheet);
        // The UNC-path name stays without a book, since no open book matches it.
        assertNull(unc.m_book);
        assertSame(book, onSheet2.m_book);
        assertSame(sheet2, onSheet2.m_sheet);
        assertSame(sheet, ((ConsolidationRangeImpl) ranges.get(5)).m_sheet);
        assertSame(sheet2, ((ConsolidationRangeImpl) ranges.get(6)).m_sheet);
        assertSame(other, ((ConsolidationRangeImpl) ranges.get(7)).m_book);
        // The ranges are written in list order and must equal the inputs read, record for record.
        assertArrayEquals(concat(globals, sheetRecords, here, here), write((FileFormulas) records, 2, out -> {
            for (ConsolidationRange range : ranges)
                records.writeConsolidationRange(out, range);
        }));
    }

    @Test(expected = ZI.RecordException.class)
    public void otherRecordsGiveNoRangeAndASecondBracketIsRefused() throws Exception {
        ConsolidationRanges records = (ConsolidationRanges) builder.newFormulaRecords(book, (short) 2, false);
        // The second record's path holds two opening brackets.
        RecordReader in = new RecordReader(concat(record(80, bytes(0)), record(82, wide("N"), wide("\1[a[b.xls]S"))), (short) 2);
        in.next();
        // A record of another type gives no range rather than an error.
        assertNull(records.readConsolidationRange(in, false));
        in.next();
        // This second read must throw RecordException for the path with two brackets.
        records.readConsolidationRange(in, false);
    }

    @Test
    public void onlyWhatFormulasUseIsWrittenAndNumbered() throws Exception {
        FileFormulas records = builder.newFormulaRecords(book, (short) 2, false);
        records.readSupBook(true, false, null, null);
        records.readSupBook(false, false, "a.xls", new String[] { "S" });
        records.readExternName("N1", false, 0);
        records.readExternName("N2", false, 1);
        records.readSupBook(false, false, "b.xls", new String[] { "T" });
        records.readExternSheet(3, 0, 1, -2, -2);
        records.readExternSheet(3, 1, 2, 0, 0);
        // Entry 0 points to a.xls, entry 1 to b.xls and entry 2 to a.xls's first sheet.
        records.readExternSheet(3, 2, 1, 0, 0);
        // the second name of a.xls, and a.xls!S: this book, b.xls, N1 and the XTI of b.xls are left out
        Formula formula = read(records, bytes(0x39, 0, 0, 2, 0, 0, 0, 0x3A, 2, 0, 0, 0, 0, 0));
        records.prepareAllTablesForWrite();
        assertArrayEquals(concat(record(430, bytes(1, 0), wide("\1a.xls"), wide("S")),
                record(35, bytes(0, 0, 0, 0, 0, 0, 2, 0), chars("N2"), bytes(2, 0, 0x1C, 0x17)),
                record(23, bytes(2, 0, 0, 0, 0xFE, 0xFF, 0xFE, 0xFF, 0, 0, 0, 0, 0, 0))),
                write(records, 2, records::writeSupBooks));
        // With b.xls's entry dropped, entry 2 is renumbered to 1, and with N1 dropped, name 2
        // becomes name 1.
        assertArrayEquals(bytes(0x39, 0, 0, 1, 0, 0, 0, 0x3A, 1, 0, 0, 0, 0, 0), written(records, formula, 0, 0));
    }
}
